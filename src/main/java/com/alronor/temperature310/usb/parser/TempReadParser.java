package com.alronor.temperature310.usb.parser;

import java.nio.ByteBuffer;

import alronor.temperature310.usb.parser.Temp;

/**
 * Frame layout, 19 ASCII bytes: three groups of a sign digit plus five value characters, then one
 * version digit.
 */
public class TempReadParser extends BasePacket {
    private Object result;

    public TempReadParser(byte[] frames) throws Exception {
        // A frame shorter than 19 bytes throws here; bytes after 19 are ignored.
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

        float a,b,c;
        int pas,pao,senCnt;
        pas = Integer.parseInt(new String(header));
        pao = Integer.parseInt(new String(header2));
        senCnt = Integer.parseInt(new String(header3));
        // 'F' padding is stripped before parsing, e.g. "FF250" gives 250; any other non-digit
        // throws NumberFormatException.
        a = Integer.parseInt(new String(senss).replace("F","").trim());
        b = Integer.parseInt(new String(objts).replace("F","").trim());
        c = Integer.parseInt(new String(psts).replace("F","").trim());
        int version=Integer.parseInt(new String(header4));

        // A sign digit of 1 negates the value, e.g. "1" with "00250" gives -250.
        if(pas==1)
        {
            a=a*-1;
        }
        if(pao==1)
        {
            b=b*-1;
        }
        if(senCnt==1)
        {
            c=c*-1;
        }

        result =new Temp(a,b,c,version);
    }

    @Override
    public Object getItem() {
        return result;
    }


}
