package com.bilibili.bbq.utils.misc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads the first line of a small system file (such as a network interface's address), trimmed;
 * "" when it cannot be read.
 */
final class CaptureControl {
    static String readFile(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
