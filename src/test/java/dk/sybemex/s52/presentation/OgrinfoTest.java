/*
 * Runs ogrinfo's and s57info's main on the same test cell with System.out captured. It rewrites
 * s57info's output where the two tools are known to differ and then requires identical text. run
 * puts the original stream back in finally, even if main throws.
 */
package dk.sybemex.s52.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.sybemex.s57.s57info;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.junit.Test;

public class OgrinfoTest {
    private static String run(Consumer<String[]> main, String cell) {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer before it is read.
        System.setOut(new PrintStream(b, true));
        try {
            main.accept(new String[] {cell});
        } finally {
            System.setOut(out);
        }
        return b.toString();
    }

    @Test
    public void dumpsWhatS57infoDumps() throws Exception {
        String cell = new File(getClass().getResource("/cells/ENC_ROOT/TS/TS000001.000").toURI()).getPath();
        String gdal = run(ogrinfo::main, cell);
        // s57info numbers the layers, names the field types by OGR's constants (OFTInteger) and
        // prints an unset value as null where OGR gives ""
        String pure = run(s57info::main, cell).replaceAll("(?m)^i=\\d+\n", "").replace("Field type: OFT", "Field type: ")
                .replace("Field value: null\n", "Field value: \n");
        assertEquals(pure, gdal);
        // This guards against the equality passing because both outputs are empty.
        assertTrue(gdal.contains("Feature definition's name: M_COVR"));
    }
}
