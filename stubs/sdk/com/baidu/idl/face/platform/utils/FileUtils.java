// Stand-in for the Baidu face SDK (utils.FileUtils): reads a file whole, as the app does for the stored photo.
package com.baidu.idl.face.platform.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {
	public static byte[] readFileBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
