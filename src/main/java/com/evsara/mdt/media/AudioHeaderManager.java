/*
 * Builds a big-endian .snd audio header for a raw audio file and returns that file's bytes with a
 * header in front. The header builder writes the standard fields in the same order
 * AudioPlayer.getDataOffset reads them back, then a block holding four caller ids and a timestamp.
 * setIntvalue and set4ByteLongValue do the big-endian packing, and a caller builds the header
 * first and passes it to replaceHeaderForFile_withHeader.
 */
package com.evsara.mdt.media;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class AudioHeaderManager 
{
    public static byte[] createHeaderForFile_andSatId_andLocalCall_andGroupId_andAnsId(String filename,int satellite_id, int local_call, int group_id, int answerId)
    {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        
        byte[] snd = {'.','s','n','d'};
        byte[] dataOffset = {0,0,0,0x40};
        File file = new File(filename);
        // The data length is the raw file's current size. File.length gives 0 for a missing file,
        // and the int cast keeps only the low 32 bits of larger sizes.
        int filesize = (int) file.length();
        byte[] audioDataLen = ByteBuffer.allocate(4).order( ByteOrder.BIG_ENDIAN).putInt(filesize).array();  
        byte[] encodingAndSampleRate = {0,0,0,1,0,0,0x1f,0x40};
        byte[] channelCount = {0,0,0,1};
        byte[] cmet = {'c','m','e','t'};
        byte[] cmetPositions = { 0,0,0,0,0,0,0,0,0,0,0,0};
        byte[] rodi = {'r','o','d','i'};


        // The header is 64 bytes in all: 24 bytes of fixed fields, then a 4-byte tag, 12 zero
        // bytes, a second tag, the four ids and the timestamp.
        header.write(snd,0,snd.length);
        header.write(dataOffset,0,dataOffset.length);
        header.write(audioDataLen,0,audioDataLen.length);
        header.write(encodingAndSampleRate,0,encodingAndSampleRate.length);
        header.write(channelCount,0,channelCount.length);
        header.write(cmet, 0 , cmet.length);
        header.write(cmetPositions, 0 , cmetPositions.length);
        header.write(rodi, 0 , rodi.length);
        setIntvalue(header, satellite_id);
        setIntvalue(header, local_call);
        setIntvalue(header, group_id);
        setIntvalue(header, answerId);
        // Seconds since the epoch, cut to their low 32 bits by set4ByteLongValue.
        set4ByteLongValue(header   , (new Date().getTime())/1000 );
        Logger.log(Logger.debug, "Size of header {}", header.size());
        return header.toByteArray();
    }
    
    /**
     * Writes the most significant byte first, so 0x01020304 becomes 01 02 03 04; write(int) keeps
     * only the low eight bits of each shifted value.
     */
    public static void setIntvalue(ByteArrayOutputStream out, int value)
	{
		out.write((byte)(value >>> 24));
		out.write((byte)(value >>> 16 & 0xff));
		out.write((byte)(value >>> 8 & 0xff));
		out.write((byte)((value) & 0xff));
	}
    
    /**
     * Same packing for a long, using only its low 32 bits; any higher bits are dropped.
     */
    public static void set4ByteLongValue(ByteArrayOutputStream out, long value)
    {
        out.write((byte)(value >> 24));
        out.write((byte)(value >> 16 & 0xff));
        out.write((byte)(value >> 8 & 0xff));
        out.write((byte)((value) & 0xff));
    }

    /**
     * Returns the header followed by the whole file, built in memory, or null if the file is
     * absent; this method writes nothing back to the file.
     */
    public static byte[] replaceHeaderForFile_withHeader(String filename, byte[] headerbytes) throws IOException
    {
        File file = new File(filename);
        if (!file.exists())
        {
            Logger.log(Logger.error, "COULD NOT OPEN FILENAME: {}", filename);
            return null;
        }
        
        ByteArrayOutputStream fileWithHeader = new ByteArrayOutputStream();
        fileWithHeader.write(headerbytes, 0, headerbytes.length);
        byte[] fileBytes = FileMgr.readFile(file);
        fileWithHeader.write(fileBytes, 0, fileBytes.length);
        return fileWithHeader.toByteArray();
    }
    

    
    
    // swaps the byte order of a 32-bit value
    int little2big(int i) 
    {
        return (i<<24) | ((i&0xff00)<<8) | ((i&0xff0000)>>8) | ((i>>24)&0xff);

    }
    

}
