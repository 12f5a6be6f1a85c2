// Stand-in for the OpenFeint social service, which is not rebuilt: initialising it only logs.
package com.openfeint.api;

import android.content.Context;
import android.util.Log;

public class OpenFeint
{
    public static void initialize(Context context)
    {
        Log.i("OpenFeint", "initialized for " + context.getPackageName());
    }
}
