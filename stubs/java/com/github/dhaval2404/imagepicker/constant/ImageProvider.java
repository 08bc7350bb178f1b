// Stand-in for the dhaval2404 image picker (not served): the sources a picked image may come from, which the app logs.
package com.github.dhaval2404.imagepicker.constant;

public enum ImageProvider { GALLERY, CAMERA, BOTH }
