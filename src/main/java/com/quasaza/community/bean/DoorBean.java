/*
 * Gson-shaped reply of the door rights request. Only data has a getter, so result is filled during
 * parsing but is never read through this class.
 */
package com.quasaza.community.bean;

import java.util.List;

/**
 * The getPower reply: result "7" and the doors this user may open.
 */
public class DoorBean {
    private String result;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One door the user may open. Its fields have no setters, so only deserialization fills them.
     */
    public static class DataBean {
        /**
         * Kept as the raw string; a value can hold more than one entry, as in "0,1".
         */
        private String powerType;
        private String card;
        private String bluetoothName;
        private String building;
        private String unit;
        private String village;
        private String city;
        private String area;

        public String getPowerType() {
            return powerType;
        }

        public String getCard() {
            return card;
        }

        public String getBluetoothName() {
            return bluetoothName;
        }

        public String getBuilding() {
            return building;
        }

        public String getUnit() {
            return unit;
        }

        public String getVillage() {
            return village;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }
    }
}
