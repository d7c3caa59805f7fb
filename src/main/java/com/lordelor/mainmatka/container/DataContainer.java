/*
 * Holds one app-wide thumbnail drawable in a static field, null until assigned.
 */
package com.lordelor.mainmatka.container;

import android.graphics.drawable.Drawable;

public class DataContainer {

    public static Drawable THUMBNAIL=null;
}
