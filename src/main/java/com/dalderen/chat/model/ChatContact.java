/*
 * Many columns have two to four accessors under different names that read or write the same field;
 * getProfilePicture, getProfileImageUrl and getImageUrl, for instance, all return
 * userProfilePicture, so changing one changes them all. Identity rests only on contactUserId:
 * equals and hashCode ignore every other field, including the row id and the cloud id. Nothing
 * here checks values, so nulls pass through every setter and the constructor.
 */
package com.dalderen.chat.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A chat partner as stored in chat_contacts. The user and contact user columns both describe the
 * other participant; the contact user id is the key contacts are looked up and merged by. It is
 * Serializable because the chat screen receives it as an intent extra.
 */
public class ChatContact implements Serializable {
    /**
     * Local row key; getChatId returns the same value and setId(Long) writes it.
     */
    private Long id;
    /**
     * A primitive, so it reads 0 for an object made with the empty constructor.
     */
    private int unreadCount;
    /**
     * Written by both setCloudId and setId(String).
     */
    private String cloudId;
    private Date createdAt;
    private Date updatedAt;
    private String contactType;
    private String lastChatMessage;
    private Date lastChatDate;
    private String lastChatStatus;
    private String contactUserProfilePicture;
    private String contactUserFirstName;
    private String contactUserLastName;
    private String contactUserId;
    private String contactUsername;
    private String contactFullName;
    private String contactUserBio;
    private String contactUserPhone;
    private String userProfilePicture;
    private String userFirstName;
    private String userLastName;
    private String userId;
    private String username;
    private String userFullName;
    private String userBio;
    private String userPhone;
    /**
     * The signed-in user who owns this contact. It is not stored, so it is set again whenever the
     * chat screen is opened.
     */
    private String ownerId;
    private String lastMessageId;

    /**
     * Leaves every field null and unreadCount 0; values come in through the setters.
     */
    public ChatContact() {
    }

    /**
     * Takes all 25 stored columns in order; most are Strings, so two swapped arguments still
     * compile and land in the wrong fields. ownerId is not set here and stays null until
     * setOwnerUserId or setLoggedInUserId is called.
     */
    public ChatContact(Long id, int unreadCount, String cloudId, Date createdAt, Date updatedAt, String contactType,
                       String lastChatMessage, Date lastChatDate, String lastChatStatus, String contactUserProfilePicture,
                       String contactUserFirstName, String contactUserLastName, String contactUserId,
                       String contactUsername, String contactFullName, String contactUserBio, String contactUserPhone,
                       String userProfilePicture, String userFirstName, String userLastName, String userId,
                       String username, String userFullName, String userBio, String userPhone) {
        this.id = id;
        this.unreadCount = unreadCount;
        this.cloudId = cloudId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.contactType = contactType;
        this.lastChatMessage = lastChatMessage;
        this.lastChatDate = lastChatDate;
        this.lastChatStatus = lastChatStatus;
        this.contactUserProfilePicture = contactUserProfilePicture;
        this.contactUserFirstName = contactUserFirstName;
        this.contactUserLastName = contactUserLastName;
        this.contactUserId = contactUserId;
        this.contactUsername = contactUsername;
        this.contactFullName = contactFullName;
        this.contactUserBio = contactUserBio;
        this.contactUserPhone = contactUserPhone;
        this.userProfilePicture = userProfilePicture;
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
        this.userId = userId;
        this.username = username;
        this.userFullName = userFullName;
        this.userBio = userBio;
        this.userPhone = userPhone;
    }

    public Long getId() {
        return id;
    }

    /**
     * Because both setId overloads take a reference type, setId(null) is ambiguous and will not
     * compile; cast the null to Long or String to choose the field.
     */
    public void setId(Long id) {
        this.id = id;
    }

    // The server's contact id is the cloud id; the local id is the row key.
    public void setId(String cloudId) {
        this.cloudId = cloudId;
    }

    /**
     * Alias of getId; both read the local row id.
     */
    public Long getChatId() {
        return id;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    /**
     * Alias of setContactType; there is no getRecipientType, so the value reads back through
     * getContactType.
     */
    public void setRecipientType(String recipientType) {
        this.contactType = recipientType;
    }

    public String getLastChatMessage() {
        return lastChatMessage;
    }

    /**
     * Reads the same field as getLastChatMessage; setLastMessage is the only setter for it.
     */
    public String getLastMessage() {
        return lastChatMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastChatMessage = lastMessage;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public Date getLastChatDate() {
        return lastChatDate;
    }

    /**
     * Reads lastChatDate, the same value as getLastChatDate.
     */
    public Date getLastActivityDate() {
        return lastChatDate;
    }

    public void setLastChatDate(Date lastChatDate) {
        this.lastChatDate = lastChatDate;
    }

    /**
     * setLastChatDate, setLastMessageDate and setLastMessageTime all write lastChatDate, so
     * whichever runs last wins.
     */
    public void setLastMessageDate(Date lastMessageDate) {
        this.lastChatDate = lastMessageDate;
    }

    public void setLastMessageTime(Date lastMessageTime) {
        this.lastChatDate = lastMessageTime;
    }

    public String getLastChatStatus() {
        return lastChatStatus;
    }

    /**
     * The only setter for lastChatStatus, read back through getLastChatStatus.
     */
    public void setLastMessageStatus(String lastMessageStatus) {
        this.lastChatStatus = lastMessageStatus;
    }

    public String getContactUserProfilePicture() {
        return contactUserProfilePicture;
    }

    /**
     * Setters for the contact columns drop the User of the field name: setContactProfilePicture
     * writes contactUserProfilePicture, read by getContactUserProfilePicture.
     */
    public void setContactProfilePicture(String contactProfilePicture) {
        this.contactUserProfilePicture = contactProfilePicture;
    }

    public String getContactUserFirstName() {
        return contactUserFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactUserFirstName = contactFirstName;
    }

    public String getContactUserLastName() {
        return contactUserLastName;
    }

    public void setContactLastName(String contactLastName) {
        this.contactUserLastName = contactLastName;
    }

    public String getContactUserId() {
        return contactUserId;
    }

    /**
     * Changing contactUserId, through this setter or setContactId, changes equals and hashCode; a
     * contact already in a HashSet or used as a HashMap key would then no longer be found, so set
     * it before adding the contact.
     */
    public void setContactUserId(String contactUserId) {
        this.contactUserId = contactUserId;
    }

    /**
     * Same field as getContactUserId, the identity key.
     */
    public String getContactId() {
        return contactUserId;
    }

    public void setContactId(String contactId) {
        this.contactUserId = contactId;
    }

    public String getContactUsername() {
        return contactUsername;
    }

    public void setContactUsername(String contactUsername) {
        this.contactUsername = contactUsername;
    }

    public String getContactFullName() {
        return contactFullName;
    }

    public void setContactFullName(String contactFullName) {
        this.contactFullName = contactFullName;
    }

    public String getContactUserBio() {
        return contactUserBio;
    }

    public void setContactBio(String contactBio) {
        this.contactUserBio = contactBio;
    }

    public String getContactUserPhone() {
        return contactUserPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactUserPhone = contactPhone;
    }

    public String getUserProfilePicture() {
        return userProfilePicture;
    }

    /**
     * getUserProfilePicture, getProfilePicture, getProfileImageUrl and getImageUrl all return the
     * same field, written only by setProfilePicture.
     */
    public String getProfilePicture() {
        return userProfilePicture;
    }

    public String getProfileImageUrl() {
        return userProfilePicture;
    }

    public String getImageUrl() {
        return userProfilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.userProfilePicture = profilePicture;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    /**
     * Alias of getUserFirstName; setFirstName is the only writer.
     */
    public String getFirstName() {
        return userFirstName;
    }

    public void setFirstName(String firstName) {
        this.userFirstName = firstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public String getLastName() {
        return userLastName;
    }

    public void setLastName(String lastName) {
        this.userLastName = lastName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserFullName() {
        return userFullName;
    }

    /**
     * Returns the stored full name as is; it is not built from the first and last name fields,
     * which may disagree with it.
     */
    public String getName() {
        return userFullName;
    }

    public String getDisplayName() {
        return userFullName;
    }

    /**
     * setFullName and setDisplayName both write userFullName.
     */
    public void setFullName(String fullName) {
        this.userFullName = fullName;
    }

    public void setDisplayName(String displayName) {
        this.userFullName = displayName;
    }

    public String getUserBio() {
        return userBio;
    }

    public String getBio() {
        return userBio;
    }

    public void setBio(String bio) {
        this.userBio = bio;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setPhone(String phone) {
        this.userPhone = phone;
    }

    public String getOwnerId() {
        return ownerId;
    }

    // The message's recipient is the contact's owner, the signed-in user.
    public String getRecipientId() {
        return ownerId;
    }

    /**
     * setOwnerUserId and setLoggedInUserId both write ownerId, which getOwnerId and getRecipientId
     * return.
     */
    public void setOwnerUserId(String ownerUserId) {
        this.ownerId = ownerUserId;
    }

    public void setLoggedInUserId(String loggedInUserId) {
        this.ownerId = loggedInUserId;
    }

    // Contacts are the same when they point at the same contact user.
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain ChatContact even with the same contactUserId.
        if (o == null || ChatContact.class != o.getClass())
            return false;

        ChatContact that = (ChatContact) o;
        // Objects.equals treats two nulls as equal, so two contacts without a contactUserId
        // compare equal and collapse into one entry of a set.
        return Objects.equals(contactUserId, that.contactUserId);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only contactUserId; Objects.hash of a single null gives 31,
        // the same for every contact without one.
        return Objects.hash(contactUserId);
    }

    @Override
    public String toString() {
        // Prints only the ids, the full name, the unread count and the last chat date; names,
        // bios, phones and messages are left out.
        return "ChatContact{" +
                "id=" + id +
                ", cloudId='" + cloudId + '\'' +
                ", userId='" + userId + '\'' +
                ", contactUserId='" + contactUserId + '\'' +
                ", userFullName='" + userFullName + '\'' +
                ", unreadCount=" + unreadCount +
                ", lastChatDate=" + lastChatDate +
                '}';
    }
}
