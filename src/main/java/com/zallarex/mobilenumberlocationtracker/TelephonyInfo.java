/*
 * Collects the device id and SIM readiness for up to two SIM slots once, then serves them from a
 * shared instance. getInstance first takes the single-SIM values from TelephonyManager, then tries
 * slot-indexed methods by reflection: the "Gemini" names first, then the plain names with an int
 * argument. Whatever the last successful call set is kept. Later getInstance calls ignore their
 * context and return the cached values, which are never refreshed.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;
    private String imeiSIM1;
    private String imeiSIM2;
    private boolean isSIM1Ready;
    private boolean isSIM2Ready;

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {

        if (telephonyInfo == null) {

            telephonyInfo = new TelephonyInfo();

            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            // Single-SIM defaults. They stay in place if the first slot-0 call below throws and
            // the fallback's slot-0 call throws too. Without the phone-state permission the id
            // stays null.
            try {
                telephonyInfo.imeiSIM1 = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            telephonyInfo.imeiSIM2 = null;

            try {
                // Assignments are not rolled back on failure. If slot 0 succeeds here and slot 1
                // throws, the fallback overwrites slot 0. If the fallback's slot 1 also throws,
                // the second id stays null and the device reads as single-SIM.
                telephonyInfo.imeiSIM1 = getDeviceIdBySlot(context, "getDeviceIdGemini", 0);
                telephonyInfo.imeiSIM2 = getDeviceIdBySlot(context, "getDeviceIdGemini", 1);
            } catch (ReflectionException e) {
                e.printStackTrace();
                try {
                    telephonyInfo.imeiSIM1 = getDeviceIdBySlot(context, "getDeviceId", 0);
                    telephonyInfo.imeiSIM2 = getDeviceIdBySlot(context, "getDeviceId", 1);
                } catch (ReflectionException e2) {
                    e2.printStackTrace();
                }
            }

            // Readiness follows the same order as the ids: it starts from the slot-0 state and
            // treats slot 1 as not ready until a reflective call says otherwise.
            telephonyInfo.isSIM1Ready = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            telephonyInfo.isSIM2Ready = false;

            try {
                telephonyInfo.isSIM1Ready = getSIMStateBySlot(context, "getSimStateGemini", 0);
                telephonyInfo.isSIM2Ready = getSIMStateBySlot(context, "getSimStateGemini", 1);
            } catch (ReflectionException e) {
                e.printStackTrace();
                try {
                    telephonyInfo.isSIM1Ready = getSIMStateBySlot(context, "getSimState", 0);
                    telephonyInfo.isSIM2Ready = getSIMStateBySlot(context, "getSimState", 1);
                } catch (ReflectionException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return telephonyInfo;
    }

    private static String getDeviceIdBySlot(Context context,
                                            String predictedMethodName, int slotID) throws ReflectionException {

        String imei = null;

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        try {
            // The lookup uses the runtime class, so a TelephonyManager subclass that exposes extra
            // slot methods is found. getMethod only matches a public method taking a single int.
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimID = telephonyClass.getMethod(predictedMethodName, parameter);
            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object ob_phone = getSimID.invoke(telephonyManager, obParameter);

            if (ob_phone != null) {
                imei = ob_phone.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new ReflectionException(predictedMethodName);
        }

        return imei;
    }

    private static boolean getSIMStateBySlot(Context context,
                                             String predictedMethodName, int slotID) throws ReflectionException {

        boolean isReady = false;


        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        try {

            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimStateGemini = telephonyClass.getMethod(predictedMethodName, parameter);

            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object ob_phone = getSimStateGemini.invoke(telephonyManager, obParameter);

            if (ob_phone != null) {
                // The result is read through its text, so an Integer 5 parses to 5 and matches
                // SIM_STATE_READY. A non-numeric result throws here and becomes a
                // ReflectionException.
                int simState = Integer.parseInt(ob_phone.toString());
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    isReady = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ReflectionException(predictedMethodName);
        }

        return isReady;
    }

    public String getDeviceId() {
        return imeiSIM1;
    }

    public String getDeviceId2() {
        return imeiSIM2;
    }

    public boolean isSimReady() {
        return isSIM1Ready;
    }

    public boolean isSimReady2() {
        return isSIM2Ready;
    }

    /**
     * Dual SIM is inferred only from a non-null second id, not from the second slot's readiness.
     */
    public boolean isDualSim() {
        return imeiSIM2 != null;
    }

    private static class ReflectionException extends Exception {

        public ReflectionException(String name) {
            super(name);
        }
    }
}
