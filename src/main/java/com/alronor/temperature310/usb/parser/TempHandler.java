/*
 * Turns raw sensor readings that arrive as Temp message objects into corrected, rounded
 * temperatures and passes them to MainActivity's callback. setInitailize must run before any
 * message arrives, because it loads the moving-average window sizes and creates the TemperLib that
 * handleMessage calls. Until then mTemperLib is null. Each message smooths the ambient reading,
 * takes its slope, filters that slope and adds ambient-dependent corrections to the human reading.
 * The filter state (slope_cnt, avrambslope_prev, Slope_IIR) carries over from one message to the
 * next.
 */
package com.alronor.temperature310.usb.parser;

import android.os.Handler;
import android.os.Message;

import com.alronor.temperandroid.partrontemperlib.temperature.TemperLib;
import com.alronor.temperature310.Common.PTDCommon;
import com.alronor.temperature310.L;
import com.alronor.temperature310.MainActivity;
import com.alronor.temperature310.sharedpref.TemperaturePreference;
import com.alronor.temperature310.temperature.Utils;

import alronor.temperature310.usb.parser.Temp;

public class TempHandler extends Handler {

    private double object_temp;
    private double human_temp;
    private double ambient_temp;
    private double correction;
    private TemperLib mTemperLib;
    MainActivity mMainActivity = new MainActivity();
    Utils mUtils = new Utils();
    private boolean iscorrection_aply;
    private int correction_apy_count;
    private Double m_00;
    private int m_11;
    private int objectMAVR;
    private int ambientMAVR;
    private double EQ1;
    private double EQ2;
    private double EQ3;
    private double avrambslope;
    private double avrambslope_prev;
    private int slope_cnt;
    private double Slope_IIR;
    private double finaldegree;
    private double finalhuman;


    public TempHandler(){}

    /**
    * 체온값 계산 변수들 초기화
    */
    public void setInitailize(){
        // Window lengths for the object and ambient moving averages that are later passed to
        // TemperLib.
        this.objectMAVR = TemperaturePreference.get().getObjectMAVR();
        this.ambientMAVR = TemperaturePreference.get().getAmbientMAVR();
        this.m_00 = TemperaturePreference.get().get_m_00();
        this.m_11 = TemperaturePreference.get().get_m_11();
        this.iscorrection_aply=true;
        PTDCommon.firmware_version=0;
        // A new TemperLib instance, so that any averaging history it holds starts again, together
        // with the slope filter reset below.
        mTemperLib = new TemperLib();
        slope_cnt=0;
        avrambslope=0;
        avrambslope_prev=0;
        Slope_IIR=0;
        EQ1=0;
        EQ2=0;
        EQ3=0;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.obj instanceof Temp) {
            try {
                float amb_final;
                //msg.obj 로 넘어온 형태가 Tmep인 경우 Temp의 getter 메소드로 온도 값을 식별하여 사용한다.
                object_temp = ((Temp) msg.obj).getObjectTemp();
                human_temp = ((Temp) msg.obj).getHumanTemp();
                ambient_temp = ((Temp) msg.obj).getAmbientTemp();
                PTDCommon.firmware_version=((Temp) msg.obj).getVersion();


                // Readings arrive scaled by 100, so dividing gives degrees: for example, 2512
                // becomes 25.12.
                amb_final = mTemperLib.P_MAVR_AmbDegree(mUtils.plusOrMinus((float) ambient_temp) / 100f, ambientMAVR);
                avrambslope = (float) mTemperLib.P_MAVR_slope((float) mTemperLib.P_MAVRGetSlopeByDegree(amb_final));

                finalhuman = mTemperLib.P_MAVR_Degree((float) human_temp / 100, objectMAVR);

                finaldegree = mUtils.plusOrMinus((float) object_temp) / 100f;

                // For the first 70 messages the raw slope is used as it is. From the 71st message
                // on, a first-order filter applies. Because -(-0.98751193 * Slope_IIR) adds the
                // previous output, the three gains sum to exactly 1 (0.006244035 + 0.006244035 +
                // 0.98751193). A steady slope therefore passes through unchanged.
                slope_cnt = slope_cnt + 1;

                if (slope_cnt > 70)
                {
                    Slope_IIR = (0.006244035 * avrambslope) + (0.006244035 * avrambslope_prev) - (-0.98751193 * Slope_IIR);
                }
                else
                {
                    Slope_IIR = avrambslope;
                }
                // Kept for the next message's filter step.
                avrambslope_prev = avrambslope;


                // EQ1 depends on the ambient band. Below 28 it grows with the slope: a slope of
                // 0.01 gives 30 * 0.01 + 0.1 = 0.4. From 28 to 31 it follows a cubic. Above 31 it
                // is a constant -0.5.
                if(amb_final<28)
                {
                    EQ1 = (30 * Slope_IIR) + 0.1;
                }
                else if(amb_final<=31)
                {
                    // The cubic gives about -0.11 at 28 and about -0.495 at 31, so it nearly meets
                    // the -0.5 used above 31.
                    EQ1 = (0.00578704 * amb_final * amb_final * amb_final - 0.50595238 * amb_final * amb_final + 14.60135582 * amb_final - 139.31944444);
                }
                else
                {
                    EQ1 = -0.5;
                }

                // EQ2 adds a second slope term only when the ambient is at least 28 and the
                // filtered slope is at least 0.006. So at 29 degrees with a slope of 0.01, both
                // EQ1 and EQ2 are non-zero.
                if(amb_final>=28 && Slope_IIR>=0.006)
                {
                    EQ2 = (30 * Slope_IIR) + 0.1;
                }
                else
                {
                    EQ2 = 0;
                }

                // The same 0.006 slope threshold also applies a fixed -0.15 offset.
                if(Slope_IIR>=0.006)
                {
                    EQ3 = -0.15;
                }
                else
                {
                    EQ3 = 0;
                }

                // Corrections are added only to readings of 32 or more, so lower readings pass
                // through uncorrected.
                if(finalhuman >= 32)
                {
                    finalhuman = finalhuman + EQ1 + EQ2 + EQ3;
                }

                // Object readings of 90 or more are remapped by a cubic: 100 becomes -65 + 194.55
                // - 49.6195 + 29.396215 ≈ 109.33.
                if (finaldegree >= 90) {
                    finaldegree = finaldegree * finaldegree * finaldegree * -0.000065 + (finaldegree * finaldegree * 0.019455) - (finaldegree * 0.496195) + 29.396215;
                }

                float roundedDegree = mUtils.roundUp2(finaldegree, 2);
                float roundedAmbient = mUtils.roundUp2(amb_final, 2);
                float roundedHuman = mUtils.roundUp2(finalhuman, 2);

                if (mMainActivity != null) {
                    mMainActivity.returnIBleInforInterfaceCb(roundedDegree, roundedAmbient, (float) avrambslope, roundedHuman);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                L.d(e.getMessage());
            }
        }
    }
}
