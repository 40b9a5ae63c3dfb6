/*
 * Names a doctor, a service type and a measurement record together.
 */
package com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport;

public class SendToDoctorOrder {

    public String doctor_id;//医生ID
    public String service_type_id;//回复ID
    public String record_id;//测量记录ID

}
