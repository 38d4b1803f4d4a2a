package com.syvodor.aitraffic.util;

import java.io.File;

/**
 * One file part of a multipart POST: the name the server sees and the file whose bytes are sent.
 */
public class PostFile {
    public String fileName;
    public File file;
}
