/*
 * Searches inbox mail for a keyword off the main thread and hands the matches to a callback.
 * filterEmail starts a FilterMailListTask. That task raises runFlag in onPreExecute. In the
 * background it loads the INBOX through MailHelper, but only the first time, and caches the list
 * in allMailList, then filters it. onPostExecute delivers the matches and lowers the flag. Later
 * searches reuse the cached list, which this class never reloads.
 */
package com.galnovex.email.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.galnovex.email.bean.Email;
import com.galnovex.email.bean.MailReceiver;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

public class SearchMailUtils {
    private SearchCallback callback;
    private List<MailReceiver> allMailList;
    private Context context;
    /**
     * True from onPreExecute until the callback returns; overlapping tasks share this one flag,
     * and whichever finishes first clears it.
     */
    private boolean runFlag = false;

    public boolean isSearching() {
        return runFlag;
    }

    public SearchMailUtils(SearchCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void filterEmail(String filterWords) {
        FilterMailListTask task = new FilterMailListTask(filterWords);
        task.execute();
    }

    public interface SearchCallback {
        void handleResult(ArrayList<Email> result);
    }

    public class FilterMailListTask extends AsyncTask<Void, Void, String> {
        private String words;

        public FilterMailListTask(String words) {
            this.words = words;
        }

        /**
         * Stays null if loading throws MessagingException, so handleResult can receive null.
         */
        private ArrayList<Email> mailResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runFlag = true;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callback.handleResult(mailResult);
            runFlag = false;
        }

        @Override
        protected String doInBackground(Void[] params) {
            try {
                // Only a successful load fills the cache; a failed or null load is retried on the
                // next search.
                if (allMailList == null) {
                    allMailList = MailHelper.getInstance().getAllMail("INBOX");
                }

                mailResult = filterEmails(allMailList);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            return null;
        }

        private ArrayList<Email> filterEmails(List<MailReceiver> mailList) {
            ArrayList<Email> emailList = new ArrayList<>();
            if (mailList == null) return emailList;
            for (MailReceiver mail : mailList) {
                Email email = new Email();
                // An exception on any one mail, such as a null address or a null keyword, is
                // logged and only that mail is dropped.
                try {
                    String messageID = mail.getMessageID();
                    String address = mail.getAddress();
                    String subject = mail.getSubject();
                    long sentData = mail.getSentData();
                    boolean isReaded = mail.isReaded();

                    email.setMessageID(messageID);
                    email.setAddress(address);
                    email.setSubject(subject);
                    email.setSentdata(sentData);
                    email.setIsReaded(isReaded);

                    // Case-sensitive substring match, checked on the address first and then the
                    // subject. For example, "inv" matches the subject "invoice" but not "Invoice",
                    // and an empty keyword matches every mail.
                    if (address.indexOf(words) > -1) {
                        emailList.add(email);
                    } else if (subject.indexOf(words) > -1) {
                        emailList.add(email);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return emailList;
        }
    }

}
