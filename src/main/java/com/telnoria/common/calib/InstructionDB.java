/*
 * Reads and writes calib.instructions rows. The finders select each instruction with a nested
 * cursor, langs_csr, that lists its language rows joined to master.languages and ordered by
 * language name; initBean turns that cursor into InstructLangBean children. findByBatch and
 * findByBatchkey reach the instruction through the batch's testpaper, while findByBatchkey and
 * findAll return generic row data instead of beans. Column names the selected columns with their
 * types, and initBean reads child columns through those names. Write methods return the new key or
 * the affected row count and leave commit to the caller.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.web.Field;
import com.telnoria.common.web.ResultHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;

public class InstructionDB extends BaseDB 
{
	/**
	 * Used only to log a failed read of the language cursor in initBean.
	 */
	private static final Logger m_logger = Logger.getLogger( InstructionDB.class );


    //
    // Get an instruction by instruction
    //

	public static InstructionBean findByPrimaryKey( Connection connection, Integer instruction ) throws SQLException 
	{            
		InstructionBean result = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        // A null key returns null without running a query.
        if( instruction == null ) {
            return null;
        }
        try
        {
            // The cursor subquery is correlated on i.instruction, so each row carries its own
            // nested result set; the inner join to master.languages leaves out any lcode missing
            // there.
            ps = connection.prepareStatement( 
                "select i.instruction, i.notes, i.stylesheet,                                 cursor(                                                                                            select l.instructlang, l.instruction, l.lcode, ml.language                                      from calib.instructlangs l, master.languages ml                                                 where i.instruction = l.instruction                                                             and l.lcode = ml.lcode                                                                          order by ml.language) langs_csr                                                              from calib.instructions i                                                                       where i.instruction = ?"
            );
            setInteger( ps, 1, instruction );

            rs = ps.executeQuery();            
            // Only the first row is mapped; when nothing matches, the result is null.
            if ( rs.next() ) {
                result = initBean( rs );
            }
        }
        finally
        {
            close( rs );
            close( ps );            
        }        
        return result;
    }

    //
    // Get an instruction by batch
    //

	public static InstructionBean findByBatch( Connection connection, Integer batch ) 
	throws SQLException 
	{            
		InstructionBean result = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        if( batch == null ) {
            return null;
        }
        try
        {
            // The path runs from batch to testpaper to instruction; a batch without a testpaper,
            // or a testpaper without an instruction, gives null.
            ps = connection.prepareStatement( 
                "select i.instruction, i.notes, i.stylesheet,                                 cursor(                                                                                            select l.instructlang, l.instruction, l.lcode, ml.language                                      from calib.instructlangs l, master.languages ml                                                 where i.instruction = l.instruction                                                             and l.lcode = ml.lcode                                                                          order by ml.language) langs_csr                                                              from calib.instructions i, calib.testpapers t, calib.batches b                                  where i.instruction = t.instruction                                                             and t.testpaper = b.testpaper                                                                   and b.batch = ?"
            );
            setInteger( ps, 1, batch );

            rs = ps.executeQuery();            
            if ( rs.next() ) {
                result = initBean( rs );
            }
        }
        finally
        {
            close( rs );
            close( ps );            
        }        
        return result;
    }

    //
    // Get an instruction by batchkey
    //

	public static Data findByBatchkey( Connection connection, String batchKey ) 
	throws SQLException 
	{            
        ResultSet rs = null;
        PreparedStatement ps = null;

        if( batchKey == null ) {
            return null;
        }
        try
        {
            // Same select as findByBatch, but keyed by the batchkey string.
            ps = connection.prepareStatement( 
                "select i.instruction, i.notes, i.stylesheet,                                 cursor(                                                                                            select l.instructlang, l.instruction, l.lcode, ml.language                                      from calib.instructlangs l, master.languages ml                                                 where i.instruction = l.instruction                                                             and l.lcode = ml.lcode                                                                          order by ml.language) langs_csr                                                              from calib.instructions i, calib.testpapers t, calib.batches b                                  where i.instruction = t.instruction                                                             and t.testpaper = b.testpaper                                                                   and b.batchkey = ?"
            );
            ps.setString( 1, batchKey );

            rs = ps.executeQuery();            
            // The raw rows, including the langs_csr column, are wrapped without going through
            // initBean, and rs is closed right after the wrapper is built.
            return new GenericData( rs );
        }
        finally
        {
            close( rs );
            close( ps );            
        }        
    }

	public static int delete( Connection connection, Integer instruction ) throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
            pstmt = connection.prepareStatement( "delete from calib.instructions WHERE instruction = ?" );
            setInteger( pstmt, 1, instruction );
            // Returns the number of rows deleted, which is 0 when the key is absent.
            return pstmt.executeUpdate();
        }
        finally
        {
            close( pstmt );
        }        
    }

    public static int insert(Connection conn, InstructionBean instruction) throws SQLException 
    {   
        CallableStatement cstmt = null;
        try
        {
            // The key comes from calib.seq_instruction and returns through out parameter 3. Unlike
            // ImageDB.insert, this does not set the bean's primary key, so callers must take it
            // from the return value.
            cstmt = conn.prepareCall( 
                "BEGIN insert into calib.instructions(instruction, notes, stylesheet) values "
              + "(calib.seq_instruction.nextval,?,?) RETURNING instruction INTO ? ; "
              + "END;" );

            cstmt.setString( 1, instruction.getNotes());
            cstmt.setString( 2, instruction.getStylesheet() );
            
            cstmt.registerOutParameter( 3, Types.INTEGER );
            
            cstmt.execute();
            return cstmt.getInt( 3 );
        }
        finally
        {
            close( cstmt );
        }
    }

    public static int update(Connection connection, InstructionBean instruction) throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
            pstmt = connection.prepareStatement("update calib.instructions set notes = ?, stylesheet = ? WHERE instruction = ?");
            pstmt.setString( 1, instruction.getNotes());
            pstmt.setString( 2, instruction.getStylesheet());
            setInteger(pstmt, 3, instruction.getPrimaryKeyInteger());
            // Returns the number of rows updated, which is 0 when the bean's key matches no
            // instruction.
            return pstmt.executeUpdate();
        }
        finally
        {
            close( pstmt );
        }
       
    }


    public static ResultHelper findAll(Connection connection) throws SQLException
    {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try
        {
            // order by 1 sorts on the first column of the table as select * returns it.
            pstmt = connection.prepareStatement( 
                "SELECT * from calib.instructions order by 1"                            
                );

            rs =  pstmt.executeQuery();
            // ResultHelper is built before finally closes rs and the statement, so it cannot read
            // them later.
            return new ResultHelper( rs, null, null );
        }
        finally
        {
            close( rs );
            close( pstmt );
        }        
    }

    /**
     * Constant names equal the SQL column aliases, and initBean looks columns up by name(), so
     * renaming a constant changes which column is read.
     */
    public enum Column implements Field
    {
        instruction(Type.INTEGER),
        notes(Type.STRING),
        stylesheet(Type.STRING),
        instructlang(Type.INTEGER),
        lcode(Type.STRING),
        language(Type.STRING),
        langs_csr(Type.CURSOR);

        /**
         * Set at construction; type() returns it unchanged.
         */
        private Type m_type;
        Column( Type type )
        {
            m_type = type;
        }
        @Override
        public Type type()
        {
            return m_type;
        }
    }


    // private methods

	private static InstructionBean initBean( ResultSet rs ) throws SQLException 
	{
        // Top-level columns are read first, so a failure in the language cursor still leaves them
        // set.
        InstructionBean result = new InstructionBean();
        
        result.setPrimaryKey( getInteger( rs, "instruction" ) );
        result.setNotes( rs.getString( "notes" ) );
        result.setStylesheet(rs.getString( "stylesheet" ) );

        try 
        {
            // JDBC findColumn throws when the column is absent rather than returning 0, so a
            // result without langs_csr ends in the catch below and the bean comes back with no
            // children.
            if (rs.findColumn("langs_csr") > 0)
            {
                // The cursor column arrives as a nested ResultSet, which this method must close.
                ResultSet langs_rs = (ResultSet) rs.getObject("langs_csr");
                if (langs_rs != null) 
                {
                    try
                    {
                    // Creates one child per cursor row; the language column is selected but not
                    // stored on the child.
                    while (langs_rs.next()) 
                    {
                        InstructLangBean l = new InstructLangBean();
                        l.setPrimaryKey( getInteger( langs_rs, "instructlang" ) );

                        l.setInstruction(getInteger( langs_rs, Column.instruction.name() ));
                        l.setLcode(langs_rs.getString( Column.lcode.name() ));
                        result.addInstructLang( l );
                    }
                    }
                    finally
                    {
                        // Closes the nested result set even if mapping a child throws.
                        close( langs_rs );
                    }
                }
            }
        } 
        catch (SQLException sqe)
        {
            // Any SQLException while reading children is logged and swallowed, so the result may
            // hold only the children added before the failure.
            m_logger.error( sqe.getMessage(), sqe );
            // Eat it - work without children of this root
        }
        return result;
    }
}
