/*
 * Runnable that replaces LockActivity's list adapter with a new SearchListAdapter over foundlocks.
 * Creating the inner-class adapter needs the activity.new form.
 */
package solnora.apps.smartarmor_enterprise.activity;

class SearchAdapterSetter implements Runnable {
        final LockActivity activity;

        SearchAdapterSetter(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.searchadapter = activity.new SearchListAdapter(activity.context, activity.foundlocks);
            activity.searchListView.setAdapter(activity.searchadapter);
        }
    }
