/*
 * ViewModel that holds an Application; getApplication casts it unchecked to whatever Application
 * subtype the caller asks for, so a wrong type fails only at the call site.
 */
package viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import support.NonNull;

public class ApplicationViewModel extends ViewModel {
    @SuppressLint("StaticFieldLeak")
    private Application application;

    public ApplicationViewModel(@NonNull Application application) {
        this.application = application;
    }

    @NonNull
    public <T extends Application> T getApplication() {
        return (T) application;
    }
}
