/*
 * Public-field container for one feedback submission: title, vin, year, contact, attachments, car
 * info, fault type and description.
 */
package com.jaltanex.core.tools.attachment;

import java.util.List;

public class FeedbackRecord {
    public String title;
    public String vin;
    public String year;
    public String contact;
    public List<Attachment> attachments;
    public AttachmentCarInfo carInfo;
    public String faultType;
    public String description;
}
