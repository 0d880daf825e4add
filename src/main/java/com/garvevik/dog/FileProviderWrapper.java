/*
 * Subclass of the support library FileProvider that adds no behavior of its own.
 */
package com.garvevik.dog;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {

}
