/*
 * Parses a fixed 19-byte ASCII frame into a Temp holding ambient, object and human readings plus a
 * version digit. The layout is a sign digit and 5 characters for each of the three readings, then
 * one version digit. A frame shorter than 19 bytes, or a field that is not numeric after cleanup,
 * makes the constructor throw. The caller gets no partial result.
 */
package com.alronor.temperature310.usb.parser;

import java.nio.ByteBuffer;

import alronor.temperature310.usb.parser.Temp;

public class TempReadParser extends BasePacket {
    private Object result;

    public TempReadParser(byte[] frames) throws Exception {
        // 1+5+1+5+1+5+1 = 19 bytes. Any bytes past the 19th are ignored.
        ByteBuffer buffer = ByteBuffer.wrap(frames, 0,19);

        byte [] header = new byte[1];
        buffer.get(header);
        byte [] senss = new byte[5];
        buffer.get(senss);

        byte [] header2 = new byte[1];
        buffer.get(header2);
        byte [] objts = new byte[5];
        buffer.get(objts);

        byte [] header3 = new byte[1];
        buffer.get(header3);
        byte [] psts = new byte[5];
        buffer.get(psts);

        byte [] header4 = new byte[1];
        buffer.get(header4);

        float ambientTemp,objectTemp,humanTemp;
        int ambientSign,objectSign,humanSign;
        ambientSign = Integer.parseInt(new String(header));
        objectSign = Integer.parseInt(new String(header2));
        humanSign = Integer.parseInt(new String(header3));
        // 'F' characters are removed and surrounding whitespace is trimmed before parsing. A
        // 5-character field such as "F2512" therefore becomes 2512.
        ambientTemp = Integer.parseInt(new String(senss).replace("F","").trim());
        objectTemp = Integer.parseInt(new String(objts).replace("F","").trim());
        humanTemp = Integer.parseInt(new String(psts).replace("F","").trim());
        int version=Integer.parseInt(new String(header4));

        // A sign digit of 1 negates the value. Any other digit leaves it positive.
        if(ambientSign==1)
        {
            ambientTemp=ambientTemp*-1;
        }
        if(objectSign==1)
        {
            objectTemp=objectTemp*-1;
        }
        if(humanSign==1)
        {
            humanTemp=humanTemp*-1;
        }

        // Temp is built in the order ambient, object, human, version.
        result =new Temp(ambientTemp,objectTemp,humanTemp,version);
    }

    @Override
    public Object getItem() {
        return result;
    }


}
