package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * The file format of an audio format (calib.audioformats); only its key is used.
 */
public class FileFormatBean extends BaseBean
{

}
