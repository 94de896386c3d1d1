/*
 * Mirrors a reply shaped as state, note and a data object whose result1 list holds entries of
 * body, orderinfo, subject, totalamount and ourtradeno, all kept as strings. It has only getters
 * and setters, with no parsing or validation.
 */
package com.norsalin.campuslife.alipay.entity;

public class AlipayResult {
    /**
     * Null until setData is called, because nothing here creates it.
     */
    private DataEntity data;
    private String note;
    /**
     * Kept as a string, while MyResponseHandler reads the same field name with getInt and treats 1
     * as success.
     */
    private String state;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public static class DataEntity {
        /**
         * Null until set, so check it before iterating.
         */
        private java.util.List<Result1Entity> result1;

        public java.util.List<Result1Entity> getResult1() {
            return result1;
        }

        public void setResult1(java.util.List<Result1Entity> result1) {
            this.result1 = result1;
        }

        public static class Result1Entity {
            private String body;
            private String orderinfo;
            private String subject;
            /**
             * The amount stays as text; nothing here parses it or checks its range.
             */
            private String totalamount;
            private String ourtradeno;

            public String getBody() {
                return body;
            }

            public void setBody(String body) {
                this.body = body;
            }

            public String getOrderinfo() {
                return orderinfo;
            }

            public void setOrderinfo(String orderinfo) {
                this.orderinfo = orderinfo;
            }

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public String getTotalamount() {
                return totalamount;
            }

            public void setTotalamount(String totalamount) {
                this.totalamount = totalamount;
            }

            public String getOurtradeno() {
                return ourtradeno;
            }

            public void setOurtradeno(String ourtradeno) {
                this.ourtradeno = ourtradeno;
            }
        }
    }
}
