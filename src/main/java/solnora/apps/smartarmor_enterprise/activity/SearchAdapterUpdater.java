/*
 * Rebuilds LockActivity's search list by creating a new SearchListAdapter over foundlocks and
 * attaching it to the list view.
 */
package solnora.apps.smartarmor_enterprise.activity;

class SearchAdapterUpdater implements Runnable {
   final LockActivity activity;

   SearchAdapterUpdater(LockActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // The adapter gets the list that foundlocks refers to when this runs. Replacing that field
      // later needs another run, while in-place changes are signalled with notifyDataSetChanged,
      // as LockStatusReceiver does.
      this.activity.searchadapter = this.activity.new SearchListAdapter(this.activity.context, this.activity.foundlocks);
      this.activity.searchListView.setAdapter(this.activity.searchadapter);
   }
}
