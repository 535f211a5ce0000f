package net.miterix.bloodline;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
