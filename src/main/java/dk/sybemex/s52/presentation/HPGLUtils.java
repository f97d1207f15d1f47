package dk.sybemex.s52.presentation;

import java.awt.geom.GeneralPath;
import java.util.List;

public class HPGLUtils {

	/**
	 * Merges the paths of all PU commands in the list into one path.
	 * 
	 * @param cmds
	 * @return the merged path
	 */
	public static GeneralPath mergeSymbolPaths(List<HPGLCommand> cmds) {
		// Only PUCommand paths are merged, each appended without joining it to the one before. An
		// empty list gives an empty path.
		GeneralPath result = new GeneralPath();
		for (HPGLCommand c : cmds) {

			// Only merge boundaries
			if (c instanceof PUCommand) {
				PUCommand pc = (PUCommand) c;
				result.append(pc.path, false);
			}
		}

		return result;
	}
}
