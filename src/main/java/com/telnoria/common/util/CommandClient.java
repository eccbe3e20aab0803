/*
 * Base for console tools: subclasses supply run and fill scriptName, description, options and
 * optionally extendedOptions, which usage and help print before exiting with status 1. The other
 * helpers ask y/n questions on standard output and read the answers through one static reader over
 * standard input. Those answers gate a JDBC commit or stop the process.
 */
package com.telnoria.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class CommandClient
{
    private static Logger logger = Logger.getLogger( CommandClient.class );
    /**
     * Static so that input buffered by the reader is kept between prompts and across instances;
     * stdinSource records which stream it wraps.
     */
    private static BufferedReader stdin;
    private static InputStream stdinSource;
    protected String scriptName = "";
    protected String description = "";
    /**
     * Maps a flag name to a short detail text, which may be null; HashMap iteration prints the
     * options in no fixed order.
     */
    protected Map<String, String> options = new HashMap<String, String>();
    /**
     * Longer texts for help; when this map is empty, help copies options into it and prints those
     * instead.
     */
    protected Map<String, String> extendedOptions = new HashMap<String, String>();

    /**
     * Prints usage message to System.out and exits the application with status code 1.
     */
    protected void usage()
    {
        String usage = "Usage: " + this.scriptName;

        for( String option : this.options.keySet() )
        {
            String details = this.options.get( option );
            usage += " -" + option + ( details == null ? "" : " " + details.trim() );
        }

        System.out.println( usage );
        System.out.println( "Use -help for more information." );
        System.exit( 1 );
    }

    protected void help()
    {
        System.out.println( this.scriptName );
        System.out.println( this.description );
        System.out.println( "Available options:" );

        if( this.extendedOptions.isEmpty() )
        {
            this.extendedOptions.putAll( this.options );
        }

        for( String option : this.extendedOptions.keySet() )
        {
            String details = this.extendedOptions.get( option );
            System.out.println( "-" + option + ( details == null ? "" : " " + details.trim() ) );
        }

        System.out.println( "-help: print this message" );
        System.out.println( "-usage: print usage message" );

        System.exit( 1 );
    }



	/*
		 * Questions user with specified question using specified
		 * selector options.
		 * Returns user's response or null if IOException occurs.
		 */

    protected String questionUser( String question, String yOption, String nOption )
    {
        try
        {
            // Builds a prompt such as "Commit insertion?[y|n]: "; null arguments fall back to
            // Continue?, y and n.
            return readString( ( question == null ? "Continue?" : question ) + "[" +
                    ( yOption == null ? "y" : yOption ) + "|" +
                    ( nOption == null ? "n" : nOption ) + "]: " );
        }
        catch ( IOException ioex )
        {
            logger.error( "", ioex );
            return null;
        }
    }



	/*
		 * Commits the changes if user says so.
		 */

    protected void commit( Connection conn ) throws SQLException
    {
        // Only an exact y commits. Any other answer, or null after a read error, leaves the
        // transaction uncommitted without rolling it back.
        String onCommit = questionUser( "Commit insertion?", "y", "n" );
        if( "y".equals( onCommit ) )
        {
            conn.commit();
        }
    }



	/*
		 * Allow for exiting application from within processing loops.
		 */

    protected void continueProcess()
    {
        // Any answer other than an exact y ends the process with status 1, including null from a
        // read failure or end of input.
        String continueProcess = questionUser( "Continue processing?", "y", "n" );
        if ( !"y".equals( continueProcess ) )
        {
            logger.info( "Exiting at user request." );

            System.exit( 1 );
        }
    }

    /*
	 * Read a string from the std input stream System.in.  The 'prompt' is
	 * written to System.out.
	 */
    protected String readString( String prompt ) throws IOException
    {
        System.out.print( prompt );

        // Rebuilds the reader when System.in has been replaced, for example with System.setIn, so
        // that reads follow the current stream.
        if( stdin == null || stdinSource != System.in )
        {
            stdinSource = System.in;
            stdin = new BufferedReader( new InputStreamReader( System.in ) );
        }
        BufferedReader in = stdin;

        // readLine returns null at end of input, and that null is passed on to the caller.
        return in.readLine();
    }

    /**
     * The main method which takes application specific arguments.
     */

    protected abstract void run( String[] args );
}
