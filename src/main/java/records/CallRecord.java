/*
 * Plain mutable holder for one call row: every method either builds the object or gets or sets one
 * field, with no checks, so callers must keep the full date and its day string in agreement. The
 * CallLogDatabase queries return lists of these, and the screens read and flip the checked flag on
 * the same objects they show.
 */
package records;

import java.util.Date;

/**
 * One recorded call as stored in call_info, or a group key (a day or a contact) for the grouped
 * lists. The checked flag and group position belong to the delete and ignore screens only.
 */
public class CallRecord {

    public CallRecord() {
    }

    /**
     * Every other field keeps its Java default, so a day key built here has a null date and
     * contact name and a call type of 0.
     */
    public CallRecord(String onlyDate) {
        this.onlyDate = onlyDate;
    }

    /**
     * The date, file name and type stay unset; Fixtures.addCall fills them in after this
     * constructor and before inserting the row.
     */
    public CallRecord(String contactName, String phoneNumber) {
        this.contactName = contactName;
        this.phoneNumber = phoneNumber;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getOnlyDate() {
        return onlyDate;
    }

    public void setOnlyDate(String onlyDate) {
        this.onlyDate = onlyDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * 0 for an outgoing call, 1 for an incoming one.
     */
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * In seconds.
     */
    public int getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    /**
     * Holds the full moment of the call, while onlyDate holds only its day as text, such as
     * 2026-12-02 for a call at 11:00 that day.
     */
    private Date date;
    private String onlyDate;
    private String fileName;
    private String phoneNumber;
    private String contactName;
    private int callType;
    private int callDuration;
    private boolean read;
    private boolean checked;
    private int groupPosition;
}
