/*
 * Holds a sensor code and a sensor name as two public strings that start empty and are set to null
 * in finalize.
 */
package jp.co.talvito.bcp.library;

//---------------------------------------------------------------------------
// Sensorクラスの定義及び実装
//---------------------------------------------------------------------------

class Sensor {

    public String SensorCode;
    public String SensorName;

    public Sensor() {
        SensorCode = "";
        SensorName = "";
    }

    @Override
    protected void finalize() {
        SensorCode = null;
        SensorName = null;
    }
}
