package dk.sybemex.s57;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The S-57 object catalogue: object classes from s57objectclasses.csv and attributes from
 * s57attributes.csv, as GDAL's data files hold them. One class at a time is selected and read.
 */
public class S57ClassRegistrar {
	private static final Logger log = Logger.getLogger(S57ClassRegistrar.class.getName());

	private final Map<Integer, S57Class> classes = new HashMap<Integer, S57Class>();
	private final Map<Integer, S57Attribute> attributes = new HashMap<Integer, S57Attribute>();
	private final Map<String, S57Attribute> attributesByAcronym = new HashMap<String, S57Attribute>();
	private S57Class selected;

	/**
	 * Reads the tables from pszDirectory; when it is null from the folder named by the S57_CSV
	 * environment variable, else from /usr/share/gdal. The profile is not used: the tables hold the
	 * inland waterway and military classes too.
	 */
	public boolean LoadInfo(String pszDirectory, String pszProfile, int bReportErr) {
		if (pszDirectory == null)
			pszDirectory = System.getenv("S57_CSV");
		if (pszDirectory == null)
			pszDirectory = "/usr/share/gdal";
		try {
			for (String line : readLines(new File(pszDirectory, "s57objectclasses.csv"))) {
				try {
					S57Class c = new S57Class(line);
					classes.put(c.code, c);
				} catch (RuntimeException e) {
					log.debug("Skipping object class line " + line);
				}
			}
			for (String line : readLines(new File(pszDirectory, "s57attributes.csv"))) {
				// split on the commas outside quotes, then drop the quotes
				String[] values = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
				for (int i = 0; i < values.length; i++)
					values[i] = values[i].replace("\"", "");
				try {
					S57Attribute a = new S57Attribute(values);
					attributes.put(a.Code, a);
					attributesByAcronym.put(a.Acronym, a);
				} catch (RuntimeException e) {
					log.debug("Skipping attribute line " + line);
				}
			}
		} catch (IOException e) {
			if (bReportErr != 0)
				log.error("Cannot read the S-57 object classes and attributes in " + pszDirectory + ": " + e);
			return false;
		}
		return true;
	}

	/** The lines after the header line. */
	private static List<String> readLines(File file) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		return lines.subList(Math.min(1, lines.size()), lines.size());
	}

	public boolean SelectClass(int nOBJL) {
		selected = classes.get(nOBJL);
		return selected != null;
	}

	public String GetAcronym() {
		return selected.acronym;
	}

	public String GetDescription() {
		return selected.objectClass;
	}

	/** Acronyms of the selected class's attributes (sets A, B and C). */
	String[] GetAttributeList() {
		return split(selected.attribute_A + ";" + selected.attribute_B + ";" + selected.attribute_C);
	}

	/** Primitives allowed for the selected class: Point, Line, Area. */
	String[] GetPrimitives() {
		return split(selected.primitives);
	}

	private static String[] split(String list) {
		List<String> out = new ArrayList<String>();
		for (String s : list == null ? new String[0] : list.split(";"))
			if (!s.isEmpty())
				out.add(s);
		return out.toArray(new String[0]);
	}

	S57Attribute GetAttrInfo(int nAttr) {
		return attributes.get(nAttr);
	}

	S57Attribute FindAttrByAcronym(String pszAcronym) {
		return attributesByAcronym.get(pszAcronym);
	}
}
