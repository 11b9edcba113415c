package alronor.temperature310.usb.parser;

/**
 * One reading of the USB thermometer, in hundredths of a degree: the sensor (ambient), object and
 * person values, and the firmware version that sent them.
 */
public class Temp {

    private float ambientTemp;
    private float objectTemp;
    private float humanTemp;
    private int version;

    public Temp(float ambientTemp, float objectTemp, float humanTemp, int version) {
        this.ambientTemp = ambientTemp;
        this.objectTemp = objectTemp;
        this.humanTemp = humanTemp;
        this.version = version;
    }

    public float getAmbientTemp() {
        return ambientTemp;
    }

    public float getObjectTemp() {
        return objectTemp;
    }

    public float getHumanTemp() {
        return humanTemp;
    }

    public int getVersion() {
        return version;
    }
}
