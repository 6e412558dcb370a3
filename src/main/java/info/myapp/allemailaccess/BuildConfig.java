package info.myapp.allemailaccess;

public final class BuildConfig {
}
