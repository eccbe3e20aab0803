/*
 * Runs Example.main with System.out captured as UTF-8 and checks four phrases it prints. The
 * finally restores System.out and clears the telnoria.db.QA system property.
 */
package oraclestandin;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExampleTest
{
    @Test
    public void exampleStoresAndReadsBack() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            Example.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
            // Clearing the property keeps its value from reaching later tests that run in the same
            // JVM.
            System.clearProperty("telnoria.db.QA");
        }
        String text = printed.toString("UTF-8");
        assertTrue(text, text.contains("Database: QA") && text.contains("password is 'secret': true")
                && text.contains("runs 3.2.1") && text.contains("stored: true"));
    }
}
