/*
 * Turns raw sensor bytes into temperatures and smooths the results. The static methods keep no
 * state. P_make_raw_data unpacks a byte packet into two 24-bit raw readings, and P_Coeff_calc_2
 * unpacks calibration bytes into 14 coefficients. The two TP methods apply coefficients 0–10 and
 * 11–13 to those readings. The exponential-curve helpers turn a Celsius temperature into a signal
 * term, correct a signal for emissivity against an ambient background, and turn a signal back into
 * Celsius. The instance methods keep sliding windows in fields, so each instance serves one stream
 * of readings, fed in time order.
 */
package com.alronor.temperandroid.partrontemperlib.temperature;

public class TemperLib {
    /**
     * Window for MAVR_AmbDegree; its 30 slots cap the num argument at 30, and sumamb and ambcnt
     * belong to it.
     */
    double[]avramb={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    double sumamb = 0;
    int ambcnt = 0;

    private static final int AMB_MOV_AVR =10;
    private static final int OBJ_MOV_AVR =10;
    /**
     * SLOPE_COUNT sizes the window of MAVRGetSlopeByDegree and SLP_MOV_AVR that of MAVR_slope;
     * both match the 20-slot arrays below.
     */
    private static final int SLOPE_COUNT =20;
    private static final int SLP_MOV_AVR =20;

    /**
     * Counts samples stored in p2_ambarray and stops rising at SLOPE_COUNT.
     */
    int p2_ambcnt = 0;
    int p2_mavrcnt = 0;
    double[] avrslp = { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
            0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
    double sumslp = 0.0;
    int slpcnt = 0;
    double[] p2_ambarray = { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
            0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };

    /**
     * Window for MAVR_Degree; 30 slots cap its num argument at 30.
     */
    float[] avrobj = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
    int objcnt = 0;
    float sumobj = 0.0f;

    public double P_FT_Algorithm(double p_objtemp){
        return FT_Algorithm(p_objtemp);
    }
    public double P_get_sTmeas(double ambient){
        return get_sTmeas(ambient);
    }
    /**
     * Returns 1/(e^(14387.752/(9.364·T+178.4)) − 1) with T in kelvin; get_finalTargetTemp is its
     * inverse, so feeding this result back returns the same Celsius value up to rounding.
     */
    private  double get_sTmeas(double ambient){
        double T = ambient + 273.15f;
        return 1.0/(Math.exp(14387.752f/(9.364f*T+178.4f))-1.0);
    }

    /**
     * Same curve as get_sTmeas with numerator and denominator both scaled by 1e-6, so the value
     * matches up to float-literal precision; it supplies the background term for get_sTs.
     */
    private double get_Tw_for_Ambient(double ambTemp) {
        double T = ambTemp + 273.15f;
        return (1/(Math.exp(0.014387752f/((9.364e-6f)*T + 1.784e-4f)) - 1));
    }


    public double P_get_sTs(double emissivity, double objSingnal, double Towt){
        return get_sTs(emissivity,objSingnal,Towt);
    }
    /**
     * Divides the measured signal by emissivity and subtracts the background share (ε−1)/ε of the
     * ambient term. With ε = 1 the second term vanishes and the signal passes unchanged; with ε =
     * 0.95 the signal is scaled by about 1.053 and about 0.053 of the background is removed. ε of
     * zero gives an infinite or NaN result.
     */
    private  double get_sTs(double emissivity, double objSingnal, double Towt) {
        return ( (1/emissivity) * objSingnal + (( emissivity-1.0f )/emissivity) * get_Tw_for_Ambient(Towt));
    }

    public double P_get_finalTargetTemp(double Ttarget) {
        return get_finalTargetTemp(Ttarget);
    }

    /**
     * Inverts get_sTmeas: ln(1 + 1/x) recovers 14387.752/(9.364·T + 178.4), so dividing 14387.752
     * by it, multiplying by 1/9.364 (0.10679…) and subtracting 178.4/9.364 (19.05…) gives kelvin
     * before the shift to Celsius. Ttarget between −1 and 0 makes the logarithm NaN.
     */
    private double get_finalTargetTemp(double Ttarget) {

        return 14387.752 / (Math.log(1 + 1.0f/Ttarget)) * 0.10679196924391285
                        - 19.05168731311405  - 273.15f ;
    }

    public static double P_ApplyTPCoefficientsToRawData(int[] nTPCoefficients, double nTPObjectRawData, double nTPAmbientRawData){
        return ApplyTPCoefficientsToRawData(nTPCoefficients,nTPObjectRawData,nTPAmbientRawData);
    }


    /**
     * Raw readings are 24-bit values centred on 2^23. Ambient is scaled to [−1, 1); the object
     * reading is offset by coefficient 10, corrected by a fourth-degree ambient polynomial from
     * coefficients 9 down to 5, divided by 2^23, then passed through a fourth-degree polynomial
     * from coefficients 4 down to 0 and divided by 1024. At ambient raw 8388608 the first
     * polynomial reduces to coefficient 5. Needs at least 11 coefficients.
     */
    private static double ApplyTPCoefficientsToRawData(int[] nTPCoefficients, double nTPObjectRawData, double nTPAmbientRawData)
    {
        double nResultObject = 0;

        double nTPAmbientData = (nTPAmbientRawData - (8388608.0)) / 8388608.0;
        nTPObjectRawData = nTPObjectRawData - 8388608.0 - (nTPCoefficients[10]);

        nResultObject = (nTPObjectRawData+(((nTPCoefficients[9] * Math.pow(nTPAmbientData, 4.0)) + (nTPCoefficients[8] * Math.pow(nTPAmbientData, 3.0)) +
                (nTPCoefficients[7] * Math.pow(nTPAmbientData, 2.0)) + (nTPCoefficients[6] * nTPAmbientData) + nTPCoefficients[5])));
        nResultObject /= 8388608.0;
        nResultObject =  ((nTPCoefficients[4] * Math.pow(nResultObject, 4.0)) + (nTPCoefficients[3] * Math.pow(nResultObject, 3.0)) +
                (nTPCoefficients[2] * Math.pow(nResultObject, 2.0)) + (nTPCoefficients[1] * nResultObject) + nTPCoefficients[0]) / 1024.0;
        return nResultObject;
    }

    public static double P_GetCorrectedTemp_TP(int[] nTPCoefficients, double nTPObjectRawData){
        return GetCorrectedTemp_TP(nTPCoefficients,nTPObjectRawData);
    }

    /**
     * Uses coefficients 11 to 13, each scaled by 4: 11 as an offset on the centred raw value, then
     * 12 and 13 as gain terms around 2^23. The last three steps map 0..16777215 linearly onto
     * −20..85, so 8388608 there gives about 32.5.
     */
    private static double GetCorrectedTemp_TP(int[] nTPCoefficients, double nTPObjectRawData) {
        double nResultTemp;

        nResultTemp = nTPObjectRawData - 8388608.0 +( nTPCoefficients[11]*4 );
        nResultTemp = 8388608.0 +(( nTPCoefficients[12]*4 *nResultTemp)/8388608.0);
        nResultTemp = nResultTemp * (8388608.0 +(( nTPCoefficients[13]*4 *nResultTemp)/8388608.0)) / 8388608.0;
        nResultTemp /= 16777215.0;
        nResultTemp *= 105.0;
        nResultTemp -= 20.0;
        return nResultTemp;
    }


    public static void P_make_data(byte[] input_data, int[]output_data)
    {
        make_data( input_data, output_data);
    }


    /**
     * Each output value combines two input bytes from offset 4 on, the second shifted left by 4
     * and ORed with the first, so bytes 0x0A then 0x03 give 0x3A. Bytes are sign-extended, so a
     * byte with its top bit set makes the result negative. The input needs 4 + 2·output.length
     * bytes.
     */
    private static void make_data(byte[] input_data, int[]output_data)
    {
        int index = 0 ;
        int data_index = 4 ;

        for (int i = output_data.length; i > 0; i--)
        {
            for (int r = 0; r < 2; r++)
            {
                output_data[index] = ((input_data[data_index + 1] << 4) | (input_data[data_index] << 0));

            }
            data_index = data_index + 2 ;
            index++ ;
        }
    }

    public static void P_make_raw_data(byte[] input_data, double[]output_data)
    {
        make_raw_data(input_data,output_data);
    }

    private static void make_raw_data(byte[] input_data, double[]output_data)
    {
        // Seven values combined as in make_data, each masked to 0..255; slot 0 is filled but not
        // used below. A full read needs 18 input bytes; a shorter input leaves the later slots
        // zero.
        int[] array = new int[7] ;
        int index = 0 ;
        int data_index = 4 ;


        // stop reading once the input runs out
        outer:
        for (int i = array.length; i > 0; i--)
        {
            for (int r = 0; r < 2; r++)
            {
                try{
                    array[index] = ((input_data[data_index + 1] << 4) | (input_data[data_index] << 0) ) & 0xFF;
                }
                catch(ArrayIndexOutOfBoundsException e){
                    e.printStackTrace();
                    break outer;
                }

            }
            data_index = data_index + 2 ;
            index++ ;
        }


        // Slots 1–3 and 4–6 each form a 24-bit big-endian value, so 0x80, 0x00, 0x00 gives
        // 8388608, the centre point the coefficient methods subtract.
        output_data[0]=(array[1] << 16) | (array[2] << 8) | (array[3]);
        output_data[1]=(array[4] << 16) | (array[5] << 8) | (array[6]);
    }

    public float P_MAVR_Degree(float degree, int num){
        return MAVR_Degree(degree,num);
    }

    /**
     * For the first num calls returns the plain mean of the samples seen so far; after that the
     * window slides, the newest sample goes last, and the result is the mean with one highest and
     * one lowest value dropped. With num 4 and window 1, 2, 3, 10 that gives (16 − 1 − 10)/2 =
     * 2.5. num must stay the same between calls, be at most 30 and above 2, or the divisor is
     * zero.
     */
    private float MAVR_Degree(float degree,int num)
    {
        float objMavr = 0;
        int objCount = num -1;

        if (objcnt <= objCount) {
            avrobj[objcnt] = degree;
            sumobj = sumobj + avrobj[objcnt];
            if(objcnt == 0) {
                objMavr = degree;
            }
            else
            {
                objMavr = sumobj / (objcnt + 1);

            }

            // objcnt stops at num, so every later call takes the sliding branch.
            objcnt = objcnt + 1;
        }
        else if( objcnt >= (num-1) )
        {
            int i = 0;
            int p1;
            int p2;
            float max = 0;
            float min = 0;
            int shift_var = num-2;
            for(i = 0; i <= shift_var; i = i + 1)
            {
                avrobj[i] = avrobj[i + 1];
            }
            avrobj[num-1] = degree;

            if (avrobj[0] > avrobj[1]) {
                max = avrobj[0];
            } else {
                max = avrobj[1];
            }

            for(p1 = 2; p1 <= (num-1); p1++)
            {
                if(avrobj[p1] > max) {
                    max = avrobj[p1];
                }
            }

            if (avrobj[0] < avrobj[1]) {
                min = avrobj[0];
            } else {
                min = avrobj[1];
            }

            for(p2 = 2; p2 <= (num-1); p2++)
            {
                if(avrobj[p2] < min) {
                    min = avrobj[p2];
                }
            }


            for(i = 0; i <= (num-1); i++)
            {
                objMavr = objMavr + avrobj[i];
            }

            objMavr = (objMavr - min - max) / (num-2);
        }
        return objMavr;
    }

    public float P_MAVR_AmbDegree(float degree, int num){
        return MAVR_AmbDegree(degree,num);
    }
    /**
     * Same warm-up and trimmed-mean scheme as MAVR_Degree on the ambient window, with sums in
     * double and the result narrowed to float.
     */
    private float MAVR_AmbDegree(float degree, int num)
    {
        float ambMavr = 0;
        int ambCount = num -1;

        if (ambcnt <= ambCount) {
            avramb[ambcnt] = degree;
            sumamb = sumamb + avramb[ambcnt];
            if(ambcnt == 0) {
                ambMavr = degree;
            }
            else
            {
                ambMavr = (float)(sumamb / (float) (ambcnt + 1));

            }

            ambcnt = ambcnt + 1;
        }
        else if( ambcnt >= (num-1) )
        {
            int i = 0;
            int p1;
            int p2;
            float max = 0;
            float min = 0;
            int shift_var = num-2;
            for(i = 0; i <= shift_var; i = i + 1)
            {
                avramb[i] = avramb[i + 1];
            }
            avramb[num-1] = degree;

            if (avramb[0] > avramb[1]) {
                max = (float) avramb[0];
            } else {
                max = (float) avramb[1];
            }

            for(p1 = 2; p1 <= (num-1); p1++)
            {
                if(avramb[p1] > max) {
                    max = (float) avramb[p1];
                }
            }

            if (avramb[0] < avramb[1]) {
                min = (float) avramb[0];
            } else {
                min = (float) avramb[1];
            }

            for(p2 = 2; p2 <= (num-1); p2++)
            {
                if(avramb[p2] < min) {
                    min = (float) avramb[p2];
                }
            }


            for(i = 0; i <= (num-1); i++)
            {
                ambMavr = (float) (ambMavr + avramb[i]);
            }

            ambMavr = (ambMavr - min - max) / (num-2);

        }


        return ambMavr;
    }


    public double P_MAVRGetSlopeByDegree(double degree){
        return MAVRGetSlopeByDegree(degree);
    }
    /**
     * Average change per call. While filling, it divides the rise since the first stored sample by
     * the number of steps, so the first call returns 0; after 20 samples it uses the newest and
     * oldest of the last 20, divided by 19. Readings rising by 0.1 per call give 0.1 in both
     * phases.
     */
    private double MAVRGetSlopeByDegree(double degree)
    {

        double ambientSlope = 0;

        int num = SLOPE_COUNT - 1;

        if (p2_ambcnt <= num) {
            p2_ambarray[p2_ambcnt] = degree;
            if (p2_ambcnt != 0) {
                ambientSlope = (p2_ambarray[p2_ambcnt]-p2_ambarray[0])/p2_ambcnt;
            }
            p2_ambcnt = p2_ambcnt + 1;

        }
        else if ( p2_ambcnt >= SLOPE_COUNT )
        {
            for ( int i = 0; i <= num-1 ; i++)
            {
                p2_ambarray[i] = p2_ambarray[i+1];
            }
            p2_ambarray[num] = degree;

            ambientSlope = (p2_ambarray[num]-p2_ambarray[0])/num;
        }


        return ambientSlope;

    }


    public double P_MAVR_slope(double ambSlop){
        return MAVR_slope(ambSlop);
    }
    /**
     * Plain running mean over the first 20 slope values, then the mean of the last 20 with one
     * maximum and one minimum removed, divided by 18.
     */
    private double MAVR_slope(double ambSlop)
    {
        double ambSlope = 0.0f;
        int num = SLP_MOV_AVR - 1;

        int i = 0;
        int p1;
        int p2;
        double max = 0.0f;
        double min = 0.0f;

        if (slpcnt <= num) {
            avrslp[slpcnt] = ambSlop;
            sumslp = sumslp + avrslp[slpcnt];
            if (slpcnt == 0) {
                ambSlope = ambSlop;
            } else {
                ambSlope = (sumslp / (slpcnt + 1));
            }

            slpcnt = slpcnt + 1;
        } else if (slpcnt >= SLP_MOV_AVR) {
            int shift_var = num - 1;

            for (i = 0; i <= shift_var; i = i + 1) {
                avrslp[i] = avrslp[i + 1];
            }

            avrslp[num] = ambSlop;

            if (avrslp[0] > avrslp[1]) {
                max = avrslp[0];
            } else {
                max = avrslp[1];
            }


            for (p1 = 2; p1 <= num; p1++) {
                if (avrslp[p1] > max) {
                    max = avrslp[p1];
                }
            }

            if (avrslp[0] < avrslp[1]) {
                min = avrslp[0];
            } else {
                min = avrslp[1];
            }

            for (p2 = 2; p2 <= num; p2++) {
                if (avrslp[p2] < min) {
                    min = avrslp[p2];
                }
            }

            for (i = 0; i <= num; i++) {
                ambSlope = ambSlope + avrslp[i];
            }
            ambSlope = ((ambSlope - min - max) / (num - 1));
        }
        return ambSlope;
    }


    public static void P_Coeff_calc_2(int[]coeff_serial, int[]TP_Coefficients){
        Coeff_calc_2(coeff_serial,TP_Coefficients);
    }
    /**
     * Needs coeff_serial of at least 34 entries and TP_Coefficients of at least 14.
     */
    private static void Coeff_calc_2(int[]coeff_serial, int[]TP_Coefficients)
    {
        int[] format_array = new int[3];
        int[] bd = new int[14] ;
        /* 0000 0111 = 7 */
        int[] bit_op1 = new int[5];
        int[] array_16bit = new int[14];

        // Masks for five 3-bit fields at shifts 0, 3, 6, 9 and 12 of a 16-bit word.
        bit_op1[0] = 0x07;  // 7
        bit_op1[1] = 0x38;  // 56;
        bit_op1[2] = 0x01C0; // 448
        bit_op1[3] = 0x0E00; //3584
        bit_op1[4] = 0x7000; //28672


        // Bytes 28–33 form three big-endian 16-bit words holding the top bits of all 14
        // coefficients.
        for(int a = 0; a < 3; a++)
        {
            int index_data = a*2; // 인덱스 고정 (0, 2, 4);
            int temp_u16 = 0; // 16bit형태를 만들 data
            int data1_u16 = coeff_serial[28+index_data]; //Coeff_SN_BD_OC_DD_FD_2 [28+index] -> msb
            int data1_char = coeff_serial[28+index_data+1]; //Coeff_SN_BD_OC_DD_FD_2[28+index+1] -> lsb
            temp_u16 = (data1_u16 << 8);
            temp_u16 = temp_u16 & 0xFF00; //V1_u16
            temp_u16 = (temp_u16 | (data1_char & 0xFF));
            format_array[a] = temp_u16;
        }
        // upper 16bit calc

        for (int b = 0; b < 14; b++)
        {
            // Field b lies in word b/5 at position b%5, so coefficient 7 uses bits 6–8 of the
            // second word.
            int index = b;
            int A = index / 5;
            int B = index % 5;
            bd[index] = (format_array[A] & bit_op1[B]);
            bd[index] = bd[index] >> (3*B);
        }

        // 16bit calc.

        for(int c = 0; c < 14; c ++)
        {
            // Builds a 19-bit value with the 3-bit field as bits 16–18 over bytes 2c and 2c+1. A
            // field above 3 has bit 18 set, read as a sign, and the rest is negated: field 5 with
            // bytes 0x12, 0x34 gives −0x11234 = −70196.
            int temp_u16 = 0;
            int t_char = 0;
            int index_data = c*2;

            t_char = (bd[c] << 16); //  bd분석값에서 16bit 시컨더리만 가져오고
            t_char = (t_char & 0x00070000); // 상위 구조 지우기.

            temp_u16 = coeff_serial[index_data]; //Coeff_SN_BD_OC_DD_FD_2[index_data] -> msb
            temp_u16 = (temp_u16 << 8); // 세컨더리왼쪽으로 떙기고
            temp_u16 = (temp_u16 & 0x0000FF00); //0x0000FF00

            t_char = (t_char | ( temp_u16));
            t_char = (t_char |(coeff_serial[index_data+1] & 0x000000FF)); //Coeff_SN_BD_OC_DD_FD_2[index_data+1] -> lsb

            if(bd[c] > 3) // 3bit가 1이면
            {
                // 부호 비트: 크기값을 음수로
                t_char = (t_char & 0x0003FFFF); // 하위 18개만 가져오고
                t_char = t_char * (-1);
            }
            array_16bit[c] = t_char;
        }

        for (int t = 0; t < 2; t++)
        {
            for (int e = 0; e < 14; e++) {
                // Scaling by 32 keeps magnitudes below 2^23; indices 0–10 feed
                // ApplyTPCoefficientsToRawData and 11–13 GetCorrectedTemp_TP.
                TP_Coefficients[e] = (int) (array_16bit[e] * Math.pow(2.0, 5.0));
            }
        }


    }


    /**
     * Cubic correction of an object temperature; an input of 36 gives about 37.64.
     */
    private double FT_Algorithm(double p_objtemp){
        return (0.0136363636 * (p_objtemp*p_objtemp*p_objtemp) - 1.3433982684 * (p_objtemp*p_objtemp) + 44.5416666666 * p_objtemp - 461.0329004326 );
    }

    public boolean P_slope_abs(float set, float value){
        return slope_abs(set,value);
    }
    /**
     * True only when |value| is strictly below set, so value −0.05 with set 0.05 gives false.
     */
    private boolean slope_abs(float set,float value)
    {
        return (Math.abs(value) < set) ? true : false;
    }

}
