package base.app;

import android.app.Application;

/**
 * Base of the application class: CustomApplication only needs the Application itself (onCreate,
 * getPackageManager, and the application as a Context).
 */
public class BaseApplication extends Application {
}
