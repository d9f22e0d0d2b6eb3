package utiles;

/**
 * Splits a file path into the name after the last path separator and the extension after the
 * last extension separator. With no extension separator the whole name is kept and the
 * extension is empty.
 */
public class Filename {

	private String fullPath;
	private char pathSeparator;
	private char extensionSeparator;

	public Filename(String str, char sep, char ext) {
		fullPath = str;
		pathSeparator = sep;
		extensionSeparator = ext;
	}

	// Nombre del fichero sin la ruta y sin la extensión
	public String filename() {
		int sep = fullPath.lastIndexOf(pathSeparator);
		int dot = fullPath.lastIndexOf(extensionSeparator);
		if (dot <= sep) dot = fullPath.length();
		return fullPath.substring(sep + 1, dot);
	}

	// Extensión del fichero, vacía si no la tiene
	public String extension() {
		int sep = fullPath.lastIndexOf(pathSeparator);
		int dot = fullPath.lastIndexOf(extensionSeparator);
		if (dot <= sep) return "";
		return fullPath.substring(dot + 1);
	}

}
