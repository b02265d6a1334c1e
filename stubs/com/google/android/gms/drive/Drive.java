package com.google.android.gms.drive;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

/** Stand-in for Google Drive API's Drive: only the app-folder scope that sign-in asks for. */
public final class Drive {

    public static final Scope SCOPE_APPFOLDER = new Scope(Scopes.DRIVE_APPFOLDER);

    private Drive() {
    }
}
