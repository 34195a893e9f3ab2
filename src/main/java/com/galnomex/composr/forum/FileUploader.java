/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.galnomex.composr.forum;

public class FileUploader {}
