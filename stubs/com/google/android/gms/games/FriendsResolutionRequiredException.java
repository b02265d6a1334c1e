package com.google.android.gms.games;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play Games' FriendsResolutionRequiredException: loading friends needs the
 * user's consent, asked through getResolution() (inherited). The stand-in's friends list is always
 * shared, so PlayersClient never fails with it.
 */
public class FriendsResolutionRequiredException extends ResolvableApiException {

    FriendsResolutionRequiredException(Status status) {
        super(status);
    }
}
