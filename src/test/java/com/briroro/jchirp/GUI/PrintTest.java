/*
 * Prints the main window into a PostScript stream print service and inspects the text: page count,
 * the heading on each page, page ranges and the page format from page setup. window() names the
 * show rig.shw and sets the dimmer count, which decides how long the patch page runs.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.standard.PageRanges;
import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

public class PrintTest {
    @After public void tearDown() { Ui.disposeAll(); }

    /** A shown window with a patch of ten dimmers, printing PostScript into out. */
    static MainWindow window(OutputStream out) throws Exception {
        return window(out, 10);
    }

    static MainWindow window(OutputStream out, int dimmers) throws Exception {
        MainWindow w = Ui.newWindow();
        Ui.edt(() -> {
            ShowFileTest.show(w).patch.setNumDimmers(dimmers);
            ShowFileTest.show(w).setFilename(new File("rig.shw"));
            w.setSize(870, 500);
            w.setVisible(true);
        });
        w.printerJob.setPrintService(service(out));
        return w;
    }

    static PrintService service(OutputStream out) {
        // Takes the first factory that turns printable output into PostScript; with none installed
        // the index throws ArrayIndexOutOfBoundsException.
        return StreamPrintServiceFactory.lookupStreamPrintServiceFactories
            (DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(out);
    }

    /** Each page of the PostScript, without its "%%Page:" line and the paper set on the first. */
    static List<String> pages(String ps) {
        // With the setpagedevice lines removed, two prints can be compared page by page; subList
        // drops the piece before the first page marker and the piece after the last, so prolog,
        // page 1, page 2, EOF keeps the middle two pieces.
        String[] parts = ps.replaceAll("\n<<[^\n]*setpagedevice", "").split("\n%%(Page: [^\n]*|EOF)");
        return Arrays.asList(parts).subList(1, parts.length - 1);
    }

    static String print(MainWindow w, ByteArrayOutputStream out) {
        Ui.answering(() -> w.printAction.actionPerformed(null), "Print");
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    static int count(String s, String part) {
        // The limit of -1 keeps trailing empty strings, so a match at the very end still counts:
        // aXbX split on X gives a, b and an empty string, three pieces, two matches. part is a
        // regular expression.
        return s.split(part, -1).length - 1;
    }

    @Test public void printWritesTheCuesPageThenThePatchPage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String ps = print(window(out), out);
        assertEquals(2, count(ps, "%%Page: "));
        // the file name heads each page: "rig.shw" in hex
        assertEquals(2, count(ps, "<7269672e736877>"));
    }

    @Test public void pageRangePastTheCuesTablePrintsThosePagesOfTheWhole() throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream(), range = new ByteArrayOutputStream();
        // With 120 dimmers the patch runs onto more pages; range 3-4 must print exactly the third
        // and fourth pages of the whole print, indexes 2 and 3.
        MainWindow w = window(all, 120);
        List<String> whole = pages(print(w, all));
        w.printerJob.setPrintService(service(range));
        w.printAttributes.add(new PageRanges(3, 4));
        List<String> part = pages(print(w, range));
        assertEquals(2, part.size());
        assertEquals(whole.subList(2, 4), part);
    }

    @Test public void printUsesThePageChosenInPageSetup() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MainWindow w = window(out);
        Ui.answering(() -> w.pageSetupAction.actionPerformed(null), (Consumer<JDialog>) d -> {
            Ui.find(d, AbstractButton.class, "Landscape").doClick();
            Ui.find(d, AbstractButton.class, "OK").doClick();
        });
        String ps = print(w, out);
        // a letter page's printable area, turned: wider than high
        assertTrue(ps.contains("648.0 0.0 L\n648.0 468.0 L"));
    }

    @Test public void printingErrorIsShownInAMessageBox() throws Exception {
        // Every write throws, so the print fails and the error must come back in a dialog titled
        // Print Error.
        MainWindow w = window(new OutputStream() {
                public void write(int b) throws IOException { throw new IOException("paper jam"); }
            });
        Ui.answering(() -> w.printAction.actionPerformed(null), "Print", (Consumer<JDialog>) d -> {
            assertEquals("Print Error", d.getTitle());
            Ui.find(d, AbstractButton.class, "OK").doClick();
        });
    }
}
