package com.renvezo.radiobox.util;

public abstract class BaseWorkService extends android.support.v4.app.JobIntentService {}
