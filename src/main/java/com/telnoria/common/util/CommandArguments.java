/*
 * Parses command-line tokens into a map from flag name to value and adds typed getters and
 * validation on top of it. Either constructor fixes the set of known flags, including help and
 * usage, and then calls parseFlagValue once per flag. Each such call scans the whole token array
 * and stores the token that follows the flag, or null. validate is meant to run after
 * construction: it exits the process for help or usage, and otherwise re-reads every declared
 * Argument through the typed getters and collects the failures. getStandardInput is a separate
 * static prompt helper.
 */
package com.telnoria.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class CommandArguments extends HashMap<String, String>
{
    /**
     * Used by getDate when no pattern is given or the given pattern is null.
     */
    private static final String DEFAULT_DATE_FORMAT = "dd-MM-yyyy";

    /**
     * MessageFormat placeholders are {0} flag, {1} name and {2} raw value, and the doubled quotes
     * print as single quotes: flag in, name Input and value x give "Argument in, Input, is
     * invalid. Value provided is 'x'."
     */
    private static final String ERROR_INVALID = "Argument {0}, {1}, is invalid. " +
            "Value provided is ''{2}''.";

    private static final String ERROR_REQUIRED = "Argument {0}, {1}, is required.";

    /**
     * Known flags, consulted by isFlag so that a flag which follows another flag is not taken as
     * that flag's value.
     */
    private Collection<String> flagList = new ArrayList<String>();
    /**
     * Raw tokens as passed in; parseFlagValue rescans the whole array once per flag.
     */
    private String[] argList;
    private String description;
    /**
     * Declared arguments that drive usage, help and validate; only the first constructor fills it.
     */
    private Collection<Argument> arguments = new ArrayList<Argument>();

    /**
     * The caller's collection is extended in place with help and usage entries, so it must be
     * mutable. Every flag is registered in flagList before any parsing, because parseFlagValue
     * relies on isFlag to recognise a following flag.
     */
    public CommandArguments( String description, String[] argList, Collection<Argument> arguments )
    {
        this.description = description;
        this.argList = argList;
        this.arguments = arguments;

        this.arguments.add( new Argument( "help", "Display help",
                "Display the help message", Argument.Type.STRING, false ) );

        this.arguments.add( new Argument( "usage", "Display usage",
                "Display the usage message", Argument.Type.STRING, false ) );

        for ( Argument argument : this.arguments )
            this.flagList.add( argument.getFlag() );

        // Parses one flag at a time; a flag repeated on the command line keeps its last value.
        for ( Argument argument : this.arguments )
        {
            this.flagList.add( argument.getFlag() );
            parseFlagValue( argument.getFlag() );
        }
    }

    /**
     * flags is a colon-separated list, so "in:out" becomes "in:out:help:usage". The substring test
     * means any entry containing help or usage suppresses the matching addition. description stays
     * unset and arguments stays empty, so validate only acts on help and usage here.
     */
    public CommandArguments( String[] argList, String flags )
    {
        this.argList = argList;

        if ( flags.indexOf( "help" ) < 0 )
            flags += ":help";
        if ( flags.indexOf( "usage" ) < 0 )
            flags += ":usage";

        this.flagList.addAll( Arrays.asList( flags.split( ":" ) ) );

        for ( String flag : this.flagList )
            parseFlagValue( flag.trim() );
    }

    /**
     * Prints one tab-indented line per declared argument, giving its flag and name, then ends the
     * process with status 1, so it never returns.
     */
    public void usage()
    {
        StringBuffer usage = new StringBuffer( this.description + ":\n" );

        for ( Argument argument : this.arguments )
        {
            usage.append( "\t-" );
            usage.append( argument.getFlag() );
            usage.append( " " );
            usage.append( argument.getName() );
            usage.append( "\n" );
        }

        System.out.println( usage );
        System.out.println( "Use -help for more information." );

        System.exit( 1 );
    }

    /**
     * Prints each argument's flag and description, marks required ones, and exits with status 1.
     */
    public void help()
    {
        System.out.println( this.description );
        System.out.println( "Available options:" );

        StringBuffer help = new StringBuffer();
        for ( Argument argument : this.arguments )
        {
            help.append( "-" );
            help.append( argument.getFlag() );
            help.append( ": " );
            help.append( argument.getDescription() );
            if ( argument.isRequired() )
                help.append ( " (required)" );
            help.append( "\n" );
        }

        System.out.println( help );

        System.exit( 1 );
    }

    /**
     * usage is checked before help, so when both flags are present only the usage text appears.
     * Both calls exit, so the loop runs only when neither flag was given.
     */
    public Collection<Argument> validate()
    {
        if ( this.containsKey( "usage" ) )
            usage();

        if ( this.containsKey( "help" ) )
            help();

        Collection<Argument> invalidArgs = new ArrayList<Argument>();
        for ( Argument argument : this.arguments )
        {
            String value = this.get( argument.getFlag() );

            // A missing flag, or one given without a value, is an error only for a required
            // argument; the type check is skipped either way.
            if ( Functions.empty( value ) )
            {
                if ( argument.isRequired() )
                {
                    argument.setErrorMessage( MessageFormat.format( ERROR_REQUIRED, (Object[]) new String[]{
                            argument.getFlag(),
                            argument.getName() } ) );

                    invalidArgs.add( argument );
                }

                continue;
            }

            // Each typed getter prints to standard error and returns null when parsing fails, so a
            // null result marks the value invalid. STRING and any type not listed fall to default
            // and are accepted.
            boolean valid = true;
            switch ( argument.getType() )
            {
                case FILE:
                    // new File accepts any non-null path, so this fails only when getString
                    // returns null, that is, when the trimmed value is blank.
                    valid = !(getFile( argument.getFlag() ) == null);
                    break;
                case DATE:
                    valid = !(Functions.empty( getDate( argument.getFlag(),
                            argument.getFormat() ) ));
                    break;
                case DOUBLE:
                    valid = !(Functions.empty( getDouble( argument.getFlag() ) ));
                    break;
                case INTEGER:
                    valid = !(Functions.empty( getInteger( argument.getFlag() ) ));
                    break;
                case STRINGARRAY:
                    valid = !(Functions.empty( getStringArray( argument.getFlag() ) ));
                    break;
                default:
                    valid = true;
                    break;
            }

            if ( !valid )
            {
                argument.setErrorMessage( MessageFormat.format( ERROR_INVALID, (Object[]) new String[]{
                        argument.getFlag(),
                        argument.getName(),
                        value } ) );

                invalidArgs.add( argument );
            }
        }

        return invalidArgs;
    }


    /**
     * Returns false only when the flag is absent or its value is exactly false, off or no,
     * compared case-sensitively. A flag given without a value is stored as null and counts as
     * true, and so does FALSE.
     */
    public Boolean getBoolean( String flag )
    {
        Boolean result = false;
        if ( this.containsKey( flag ) )
            if ( !"false".equals( this.get( flag ) ) && !"off".equals( this.get( flag ) ) &&
                    !"no".equals( this.get( flag ) ) )
                result = true;

        return result;
    }

    public Date getDate( String argKey )
    {
        return getDate( argKey, DEFAULT_DATE_FORMAT );
    }

    /**
     * Returns null when the flag has no text or when Functions.getDate cannot parse it with the
     * pattern, read in the JVM's default time zone.
     */
    public Date getDate( String argKey, String dateFormat )
    {
        Date date = null;

        if ( getString( argKey ) != null )
        {
            if ( dateFormat == null )
                dateFormat = DEFAULT_DATE_FORMAT;

            date = Functions.getDate( getString( argKey ), dateFormat, TimeZone.getDefault() );
            if ( date == null )
                System.err.println( "Invalid date format (" + dateFormat + ")" );
        }

        return date;
    }

    /**
     * Parses the trimmed text with Double.parseDouble; a failure is reported on standard error and
     * yields null rather than an exception.
     */
    public Double getDouble( String flag )
    {
        String arg = getString( flag );

        if ( arg != null )
        {
            try
            {
                return Double.parseDouble( arg );
            }
            catch ( NumberFormatException ex )
            {
                System.err.println( "Invalid number (" + arg + "): " + ex.getMessage() );
            }
        }

        return null;
    }

    public File getFile( String flag )
    {
        String arg = getString( flag );

        if ( arg != null )
        {
            try
            {
                return new File( arg );
            }
            catch ( NullPointerException ex )
            {
                System.err.println( "Invalid file path (" + arg + "): " + ex.getMessage() );
            }
        }

        return null;
    }

    /**
     * Works like getDouble with Integer.parseInt, so an out-of-range value such as 3000000000 also
     * yields null.
     */
    public Integer getInteger( String flag )
    {
        String arg = getString( flag );

        if ( arg != null )
        {
            try
            {
                return Integer.parseInt( arg );
            }
            catch ( NumberFormatException ex )
            {
                System.err.println( "Invalid number (" + arg + "): " + ex.getMessage() );
            }
        }

        return null;
    }

    /**
     * Works like getDouble with Long.parseLong.
     */
    public Long getLong( String flag )
    {
        String arg = getString( flag );

        if ( arg != null )
        {
            try
            {
                return Long.parseLong( arg );
            }
            catch ( NumberFormatException ex )
            {
                System.err.println( "Invalid number (" + arg + "): " + ex.getMessage() );
            }
        }

        return null;
    }

    /**
     * Trims the stored value and returns null when the value is missing, null or blank, so callers
     * never receive an empty string.
     */
    public String getString( String flag )
    {
        Object obj = this.get( flag );

        String string = null;
        if ( obj != null )
        {
            String arg = obj.toString().trim();

            if ( arg.length() >= 1 )
                string = arg;
        }

        return string;
    }

    /**
     * All whitespace is removed before splitting on commas, so "a, b ,c" gives [a, b, c]. A value
     * made only of commas, such as ",,", splits to an empty array and yields null.
     */
    public String[] getStringArray( String flag )
    {
        Object obj = this.get( flag );

        String[] strings = null;
        if ( obj != null )
        {
            strings = obj.toString().trim().replaceAll( "\\s+", "" )
                    .split( "," );

            if ( strings.length < 1 )
                strings = null;
        }
        return strings;
    }

    /**
     * Scans every token for one equal to flag once dashes are stripped. The next token becomes the
     * value unless there is none or it is itself a known flag, in which case null is stored.
     * Either way the flag becomes a key, which is what containsKey and getBoolean test. Values
     * also lose their leading dashes. For example, tokens -in a.txt -v with flags in and v give
     * in=a.txt and v=null.
     */
    private void parseFlagValue( String flag )
    {
        if ( flag == null )
            return;

        for ( int i = 0; i < argList.length; )
        {
            String arg = cleanArg( argList[i] );
            // The pre-increment advances the loop by only one token, so a value token is examined
            // again as a possible flag on the next pass.
            String value = ( argList.length - 1 >= ++i )
                    ? cleanArg( argList[i] )
                    : null;

            if ( flag.equals( arg ) )
                if ( !(argList.length - 1 >= i) )
                    put( flag, null );

                else if ( !isFlag( cleanArg( value ) ) )
                    put( flag, value );

                else
                    put( flag, null );
        }
    }

    /**
     * Determines whether or not the specified argument is a
     * known argument flag (ie. "targetDir").
     *
     * @param arg arg string
     * @return true if arg flag
     */
    private boolean isFlag( String arg )
    {
        return flagList.contains( arg );
    }

    /**
     * Remove preceding dashes from the specified argument string
     * (ie. '--arg' would become 'arg').
     *
     * @param arg arg string
     * @return cleaned arg string
     */
    private String cleanArg( String arg )
    {
        // Trims after each removed dash, so "- -x" also becomes "x".
        while ( arg.startsWith( "-" ) )
            arg = arg.substring( 1 ).trim();

        return arg;
    }

    /**
     * Gets input from standard in, allowing for three attempts.
     */
    public static String getStandardInput( String prompt ) throws IOException
    {
        String promptMessage = prompt;
        String input = null;
        int tries = 1;

        // A new reader over System.in is made on each call, so input it buffers past the line read
        // is not shared with other readers.
        BufferedReader br = new BufferedReader( new InputStreamReader( System.in ) );
        // tries counts attempts, and each empty answer raises it and changes the prompt: "Name: "
        // becomes "Name (2): " and then "Name (3): ". A third empty answer leaves tries at 4 and
        // returns null.
        while ( ( input == null ) && ( tries <= 3 ) )
        {
            System.out.print( promptMessage );
            System.out.flush();

            input = br.readLine();

            if ( Functions.empty( input ) )
            {
                // The trailing colon or question mark is moved after the attempt number.
                // lastIndexOf works on the untrimmed prompt, so any spaces after the mark are
                // dropped and then re-added.
                if ( prompt.trim().endsWith( ":" ) )
                {
                    String clipped = prompt.substring( 0, prompt.lastIndexOf( ":" ) );
                    promptMessage = clipped + " (" + ( ++tries ) + "): ";
                }
                else if ( prompt.trim().endsWith( "?" ) )
                {
                    String clipped = prompt.substring( 0, prompt.lastIndexOf( "?" ) );
                    promptMessage = clipped + " (" + ( ++tries ) + ")? ";
                }
                else
                {
                    promptMessage = prompt + " (" + ( ++tries ) + ") ";
                }
                input = null;
            }
        }

        return input;
    }
}
