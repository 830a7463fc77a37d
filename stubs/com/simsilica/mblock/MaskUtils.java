// Stand-in for the block library's MaskUtils (written from this project's callers; not the maker's library).
package com.simsilica.mblock;

/**
 *  Helpers for the bits of a block cell value.
 *
 *  Cell value layout (an int):
 *  <ul>
 *  <li>bits 0-15: block type, the index into BlockTypeIndex (0 = empty)</li>
 *  <li>bits 16-31: mask and flag bits, never part of the type
 *      (CellGenType uses bits 24-27)</li>
 *  </ul>
 *  Light values are described in LightUtils, fluid values in FluidUtils.
 */
public class MaskUtils {

    /**
     *  Returns the block type of a cell value without its mask and flag bits.
     */
    public static int getType( int cell ) {
        return cell & 0xFFFF;
    }
}
