/*
 * Reads the device's address book into LocalContact objects. fetLocalContact moves the work onto
 * Dispatchers.IO, then getLocalContacts runs two stages. First queryContactIds collects distinct
 * contact IDs from the phone table, which finds only contacts that have at least one number. Then
 * buildLocalContact runs one Data query per ID to gather the name, phone numbers with a derived
 * country prefix, and emails. Failures are absorbed rather than thrown: a bad ID row is skipped, a
 * failing contact query drops just that contact, and a failing ID query returns the IDs gathered
 * so far.
 */
package com.talriza.chat.friend.contact.provider

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import com.talriza.chat.friend.contact.bean.LocalContact
import com.talriza.chat.friend.contact.bean.LocalPhone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalContactProvider(private val context: Context) {
    /**
     * Only spaces are removed; dashes, brackets and a leading '+' stay, and null passes through as
     * null.
     */
    private fun normalizePhone(phoneNum: String?):String? {
        return phoneNum?.replace(" ","")
    }

    /**
     * 查询本地联系人ID
     */
    private fun queryContactIds(): Set<String> {
        val phoneUri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        // LinkedHashSet drops the repeat IDs of a contact with several numbers while keeping the
        // cursor's contact-ID order.
        val contactSet = LinkedHashSet<String>()
        val cr = context.contentResolver
        var phones: Cursor? = null
        try {
            phones = cr.query(phoneUri, arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME), null, null, ContactsContract.Contacts.Entity.CONTACT_ID)
            if (phones != null) {
                while (phones.moveToNext()) {
                    try {
                        val contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                        contactSet.add(contactId)
                    } catch (e: Exception) {
                    }
                }
            }
        } catch (e: Exception) {

        } finally {
            phones?.close()
        }
        // On any query failure this returns whatever IDs were read before it, which may be none.
        return contactSet
    }

    /**
     * 获取联系人基本数据
     */
    private fun buildLocalContact(cr: ContentResolver, contactId: String): LocalContact? {
        val localContact = LocalContact()
        val acquireExtraData = arrayOf("vnd.android.cursor.item/phone_v2", "vnd.android.cursor.item/email_v2")
        var query: Cursor? = null
        try {
            // The contact ID is bound as a selection argument, while the mimetype IN list is built
            // from the two fixed strings above.
            query = cr.query(ContactsContract.Data.CONTENT_URI, arrayOf("mimetype", "data1", "data1", "data4", "display_name"), //这里不仅限于电话号码和名字,还可以查询备注等信息
                    "contact_id= ? AND mimetype in ('" + TextUtils.join("', '", acquireExtraData) + "')",
                    arrayOf(contactId), null)
            val phoneList = ArrayList<LocalPhone>()
            val emailList = ArrayList<String>()

            localContact.phoneList = phoneList
            localContact.emailList = emailList
            query?.let {
                if (it.count > 0) {
                    while (it.moveToNext()) {
                        val mimeType = it.getString(it.getColumnIndex("mimetype"))
                        val phone = normalizePhone(it.getString(it.getColumnIndex("data1")))
                        val valueStr = normalizePhone(it.getString(it.getColumnIndex("data1")))
                        val name = it.getString(it.getColumnIndex("display_name"))
                        val displayPhone = it.getString(it.getColumnIndex("data4"))
                        // Every row overwrites the name, so the last row's display_name is the one
                        // kept.
                        localContact.name = name

                        // Rows with a null data1 are skipped for phones and emails alike. A
                        // contact with no usable rows still comes back, with empty lists.
                        if (phone == null) {
                            continue
                        }
                        if ("vnd.android.cursor.item/phone_v2" == mimeType) {
                            // 根据显示号码与号码的长度差截取国家码
                            val fixPhone = normalizePhone(displayPhone)?.run {
                                val countryFixNum = (this.length - phone.length)
                                if (countryFixNum > 0) {
                                    var i = countryFixNum
                                    for (ch in phone.toCharArray()) {
                                        if (ch != '0') {
                                            break
                                        }
                                        i++
                                    }
                                    if (this.startsWith('+') && this.length > 1) {
                                        // coerceAtMost keeps the end index inside data4 when
                                        // leading zeros push i past its length.
                                        this.substring(1, i.coerceAtMost(this.length))
                                    } else {
                                        this.substring(0, i.coerceAtMost(this.length))
                                    }
                                } else {
                                    // When data4 is null or not longer than the number, no prefix
                                    // can be derived and it stays null.
                                    null
                                }
                            }
                            phoneList.add(LocalPhone(phone, fixPhone))
                        } else if ("vnd.android.cursor.item/email_v2" == mimeType) {
                            if (valueStr != null) {
                                emailList.add(valueStr)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any read failure drops the whole contact; getLocalContacts skips null results.
            return null
        } finally {
            try {
                // Closing sits in its own try, so a close failure cannot replace the result
                // already built.
                query?.close()
            } catch (e: Exception) {

            }

        }
        return localContact
    }

    fun getLocalContacts(): List<LocalContact> {
        val contactIds = queryContactIds()
        val contactList = mutableListOf<LocalContact>()
        val cr = context.contentResolver
        if (!contactIds.isNullOrEmpty()) {
            // This issues one Data query per contact, so the cost grows with the size of the
            // address book. Callers should use fetLocalContact rather than calling this on the
            // main thread.
            for (i in contactIds) {
                val localContact = buildLocalContact(cr, i)
                if (localContact != null) {
                    contactList.add(localContact)
                }
            }
        }
        return contactList
    }

    suspend fun fetLocalContact(): List<LocalContact> {
        // The whole blocking read runs on Dispatchers.IO, so suspending callers such as UI
        // coroutines are not blocked.
        return withContext(Dispatchers.IO) {
            getLocalContacts()
        }
    }
}
