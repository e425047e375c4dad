/*
 * Declares the callback contract for meter notifications, along with a string event code and
 * string action codes. Each handler receives the model object for its kind of change: network,
 * time, message, price, DRLC, metering attribute or metering format. Messages, prices and DRLC
 * each have start, scheduled and stop handlers, so an implementer receives the same object type at
 * every stage.
 */
package com.telrenix.isyfinder.device.model.elec;

public interface IEMeterListener {
    /**
     * These codes are strings, so they must be compared with equals rather than ==.
     */
    public static final String UD_AMI_DEVICE_EVENT = "_12";

    public static final String UD_AMI_DEVICE_NETWORK_STATUS_ACTION = "1";
    public static final String UD_AMI_DEVICE_TIME_STATUS_ACTION = "2";

    public static final String UD_AMI_DEVICE_MESSAGE_START_ACTION = "3";
    /**
     * Scheduled codes are separate whole strings, so match them exactly; a prefix test on "3"
     * would also match "31".
     */
    public static final String UD_AMI_DEVICE_MESSAGE_SCHEDULED_ACTION = "31";
    public static final String UD_AMI_DEVICE_MESSAGE_STOP_ACTION = "4";

    public static final String UD_AMI_DEVICE_PRICE_START_ACTION = "5";
    public static final String UD_AMI_DEVICE_PRICE_SCHEDULED_ACTION = "51";
    public static final String UD_AMI_DEVICE_PRICE_STOP_ACTION = "6";

    public static final String UD_AMI_DEVICE_DRLC_START_ACTION = "7";
    public static final String UD_AMI_DEVICE_DRLC_SCHEDULED_ACTION = "71";
    public static final String UD_AMI_DEVICE_DRLC_STOP_ACTION = "8";

    public static final String UD_AMI_DEVICE_METER_ACTION = "9";
    public static final String UD_AMI_DEVICE_METER_FORMAT_EVENT = "10";
    public static final String UD_AMI_DEVICE_METER_FASTPOLL_ON_ACTION = "110";
    public static final String UD_AMI_DEVICE_METER_FASTPOLL_OFF_ACTION = "111";

    public void onNetworkStatusChange(EMeterNetwork network);
    public void onTimeChange(EMeterTime time);

    public void onMessageStart(EMeterMessage message);
    public void onMessageScheduled(EMeterMessage message);
    public void onMessageStop(EMeterMessage message);

    public void onPriceStart(EMeterPrice price);
    public void onPriceScheduled(EMeterPrice price);
    public void onPriceStop(EMeterPrice price);

    public void onDRLCStart(EMeterDRLC drlc);
    public void onDRLCScheduled(EMeterDRLC drlc);
    public void onDRLCStop(EMeterDRLC drlc);

    public void onMeteringChange(EMeterAttribute attribute);
    public void onMeteringFormatChange(EMeterFormat format);
    /**
     * This is the only handler that takes a bare on/off flag instead of a model object.
     */
    public void onMeteringFastPollState(boolean isOn);
}
