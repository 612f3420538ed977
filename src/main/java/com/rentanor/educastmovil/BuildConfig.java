package com.rentanor.educastmovil;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
