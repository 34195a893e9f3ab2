package com.galnomex.composr.forum;

public final class BuildConfig {}
