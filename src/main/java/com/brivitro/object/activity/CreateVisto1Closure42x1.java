/*
 * Runs when a dialog button that uses this listener is clicked, and removes one picture from the
 * activity's bookkeeping and from the view tree. It walks uploadedImages to find the ImageList
 * whose process view equals owner.processView. It then uses imageViewGroups to find that picture's
 * item tag (a1 to a8, b1 to b10, c1 to c5, d1 to d8, or e1). The tag selects a params key family;
 * the picture's slot is dropped there, and the item's has-image flag and score are recomputed from
 * slots 1 and 2. Afterwards the key leaves uploadedImages, the activity refreshes its scores, the
 * bean and view leave the container, and the placeholder and add button become visible again.
 */
package com.brivitro.object.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.brivitro.object.base.ImageList;
import com.brivitro.object.thread.ImageBean;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.ProcessImageView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listener bound to one CreateVisto1Closure42 instance. Everything it changes is reached through
 * that owner and the activity, container, processView, imageBean and placeholder it exposes, so
 * the listener keeps no state of its own between clicks.
 */
class CreateVisto1Closure42x1 implements DialogInterface.OnClickListener
{
  /**
   * Supplies the view, bean, container and placeholder to remove, plus the activity whose maps and
   * per-item fields get updated; assigned once in the constructor and never replaced.
   */
  final CreateVisto1Closure42 owner;

  CreateVisto1Closure42x1(CreateVisto1Closure42 owner)
  {
    this.owner = owner;
  }

  /**
   * Neither the which argument nor the dialog's type is checked, so every click runs the whole
   * removal; the dialog is dismissed only if every earlier step finishes without throwing.
   */
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Stays null when no key of uploadedImages owns owner.processView; then no params key is
    // touched and the log near the end prints key = null.
    ImageList removed = null;
    // Keys of uploadedImages must be ImageList instances, because each one is cast without a
    // check. The loop does not stop at the first match, so if several keys share the view, removed
    // ends up as the last one visited.
    for (Iterator iterator = this.owner.activity.uploadedImages.entrySet().iterator(); iterator.hasNext();)
    {
      Map.Entry imageEntry = (Map.Entry) iterator.next();
      // Matching uses equals on the process view rather than key identity; owner.processView must
      // be non-null because equals is called on it.
      ProcessImageView view = ((ImageList) imageEntry.getKey()).getProcessView();
      if (this.owner.processView.equals(view))
      {
        // Blanks the value but leaves the key in place; the key itself is removed only after the
        // iteration over this same map has finished.
        this.owner.activity.uploadedImages.put((ImageList) imageEntry.getKey(), "");
        // Its getIndex value names the slot that the matching tag branch deletes; for index 2 and
        // tag a4 the removed key is sr_qw[4][jpg][2].
        removed = (ImageList) imageEntry.getKey();
        // Logs the params map before any slot is dropped; together with the log after the loop,
        // this gives a before and after view of the same map.
        LogUtils.log("all_zhk删除图片前", "all_zhk" + this.owner.activity.params.toString());
        // Drop the deleted picture's parameter and recompute the flags and score of its item
        for (Map.Entry viewEntry : this.owner.activity.imageViewGroups.entrySet())
        {
          // Only the group entry whose ImageView equals the matched picture's image view is
          // handled. Its value must be a String, and that string is the tag the chain below tests.
          if (((ImageView) viewEntry.getKey()).equals(((ImageList) imageEntry.getKey()).getImageView()))
          {
            // Tags a1 to a8 map to the sr_qw family with item numbers 1 to 8, and each is worth 1
            // point. Each tag has its own if rather than else-if, so every comparison runs, but a
            // single string can satisfy at most one.
            if (((String) viewEntry.getValue()).equals("a1"))
            {
              // clearImage receives both entries and the tag; it runs before the slot is removed,
              // so params still holds the deleted picture's key while it executes.
              this.owner.activity.clearImage(viewEntry, imageEntry, "a1");
              // The removal comes before the recount so that the deleted picture's own slot can no
              // longer count toward the item.
              this.owner.activity.params.remove("sr_qw[1][jpg][" + removed.getIndex() + "]");
              // Only slots 1 and 2 are read, so removing an index above 2 cannot change the
              // outcome of the recount; params values must be Strings or the cast throws.
              String first = (String) this.owner.activity.params.get("sr_qw[1][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_qw[1][jpg][2]");
              // A slot counts when it holds a non-empty string, and since && binds tighter than
              // ||, either slot alone is enough. Example: removing index 1 while sr_qw[1][jpg][2]
              // still holds a path keeps qw1HasImage true.
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.qw1HasImage = true;
                // The checked flag is only read here; nothing in this listener changes any checked
                // field.
                if (this.owner.activity.qw1Checked)
                  this.owner.activity.qw1Score = 1;
                else
                  this.owner.activity.qw1Score = 0;
              }
              else
              {
                // With neither slot left, the flag is cleared and the score drops to 0 whatever
                // the checked state.
                this.owner.activity.qw1HasImage = false;
                this.owner.activity.qw1Score = 0;
              }
            }
            // Tag a2 follows the a1 steps for sr_qw item 2; deleting index 1 while
            // sr_qw[2][jpg][2] is still non-empty leaves qw2HasImage true.
            if (((String) viewEntry.getValue()).equals("a2"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "a2");
              this.owner.activity.params.remove("sr_qw[2][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_qw[2][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_qw[2][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.qw2HasImage = true;
                if (this.owner.activity.qw2Checked)
                  this.owner.activity.qw2Score = 1;
                else
                  this.owner.activity.qw2Score = 0;
              }
              else
              {
                this.owner.activity.qw2HasImage = false;
                this.owner.activity.qw2Score = 0;
              }
            }
            // Tag a3 targets sr_qw item 3, so a picture with index 2 removes sr_qw[3][jpg][2]
            // before the two remaining slots are checked.
            if (((String) viewEntry.getValue()).equals("a3"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "a3");
              this.owner.activity.params.remove("sr_qw[3][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_qw[3][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_qw[3][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.qw3HasImage = true;
                if (this.owner.activity.qw3Checked)
                  this.owner.activity.qw3Score = 1;
                else
                  this.owner.activity.qw3Score = 0;
              }
              else
              {
                this.owner.activity.qw3HasImage = false;
                this.owner.activity.qw3Score = 0;
              }
            }
            // Tag a4 targets sr_qw item 4; if both slots are empty after the removal, qw4Score
            // becomes 0 even when qw4Checked is true.
            if (((String) viewEntry.getValue()).equals("a4"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "a4");
              this.owner.activity.params.remove("sr_qw[4][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_qw[4][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_qw[4][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.qw4HasImage = true;
                if (this.owner.activity.qw4Checked)
                  this.owner.activity.qw4Score = 1;
                else
                  this.owner.activity.qw4Score = 0;
              }
              else
              {
                this.owner.activity.qw4HasImage = false;
                this.owner.activity.qw4Score = 0;
              }
            }
            // Tag a5 targets sr_qw item 5 and scores 1 only when a slot remains and qw5Checked is
            // set.
            if (((String) viewEntry.getValue()).equals("a5"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "a5");
              this.owner.activity.params.remove("sr_qw[5][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_qw[5][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_qw[5][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.qw5HasImage = true;
                if (this.owner.activity.qw5Checked)
                  this.owner.activity.qw5Score = 1;
                else
                  this.owner.activity.qw5Score = 0;
              }
              else
              {
                this.owner.activity.qw5HasImage = false;
                this.owner.activity.qw5Score = 0;
              }
            }
            // Tag a6 targets sr_qw item 6 under the same 1-or-0 rule.
            if (((String) viewEntry.getValue()).equals("a6"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "a6");
              this.owner.activity.params.remove("sr_qw[6][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_qw[6][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_qw[6][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.qw6HasImage = true;
                if (this.owner.activity.qw6Checked)
                  this.owner.activity.qw6Score = 1;
                else
                  this.owner.activity.qw6Score = 0;
              }
              else
              {
                this.owner.activity.qw6HasImage = false;
                this.owner.activity.qw6Score = 0;
              }
            }
            // Tag a7 targets sr_qw item 7; deleting index 1 while slot 2 is empty clears
            // qw7HasImage and zeroes qw7Score.
            if (((String) viewEntry.getValue()).equals("a7"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "a7");
              this.owner.activity.params.remove("sr_qw[7][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_qw[7][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_qw[7][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.qw7HasImage = true;
                if (this.owner.activity.qw7Checked)
                  this.owner.activity.qw7Score = 1;
                else
                  this.owner.activity.qw7Score = 0;
              }
              else
              {
                this.owner.activity.qw7HasImage = false;
                this.owner.activity.qw7Score = 0;
              }
            }
            // Tag a8 is the last sr_qw item, number 8.
            if (((String) viewEntry.getValue()).equals("a8"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "a8");
              this.owner.activity.params.remove("sr_qw[8][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_qw[8][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_qw[8][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.qw8HasImage = true;
                if (this.owner.activity.qw8Checked)
                  this.owner.activity.qw8Score = 1;
                else
                  this.owner.activity.qw8Score = 0;
              }
              else
              {
                this.owner.activity.qw8HasImage = false;
                this.owner.activity.qw8Score = 0;
              }
            }
            // Tags b1 to b10 map to the sr_yb family with item numbers 1 to 10.
            if (((String) viewEntry.getValue()).equals("b1"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "b1");
              this.owner.activity.params.remove("sr_yb[1][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yb[1][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yb[1][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                // A b item that is checked and still has a picture scores 3, three times the
                // weight of the a and d items.
                this.owner.activity.yb1HasImage = true;
                if (this.owner.activity.yb1Checked)
                  this.owner.activity.yb1Score = 3;
                else
                  this.owner.activity.yb1Score = 0;
              }
              else
              {
                this.owner.activity.yb1HasImage = false;
                this.owner.activity.yb1Score = 0;
              }
            }
            // Tag b2 targets sr_yb item 2; with yb2Checked set and slot 2 still filled after
            // deleting index 1, yb2Score becomes 3.
            if (((String) viewEntry.getValue()).equals("b2"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "b2");
              this.owner.activity.params.remove("sr_yb[2][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yb[2][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yb[2][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yb2HasImage = true;
                if (this.owner.activity.yb2Checked)
                  this.owner.activity.yb2Score = 3;
                else
                  this.owner.activity.yb2Score = 0;
              }
              else
              {
                this.owner.activity.yb2HasImage = false;
                this.owner.activity.yb2Score = 0;
              }
            }
            // Tag b3 targets sr_yb item 3; removing index 2 drops sr_yb[3][jpg][2], and then slot
            // 1 alone decides the flag.
            if (((String) viewEntry.getValue()).equals("b3"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "b3");
              this.owner.activity.params.remove("sr_yb[3][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yb[3][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yb[3][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yb3HasImage = true;
                if (this.owner.activity.yb3Checked)
                  this.owner.activity.yb3Score = 3;
                else
                  this.owner.activity.yb3Score = 0;
              }
              else
              {
                this.owner.activity.yb3HasImage = false;
                this.owner.activity.yb3Score = 0;
              }
            }
            // Tag b4 targets sr_yb item 4; an unchecked item with a picture still scores 0.
            if (((String) viewEntry.getValue()).equals("b4"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "b4");
              this.owner.activity.params.remove("sr_yb[4][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yb[4][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yb[4][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yb4HasImage = true;
                if (this.owner.activity.yb4Checked)
                  this.owner.activity.yb4Score = 3;
                else
                  this.owner.activity.yb4Score = 0;
              }
              else
              {
                this.owner.activity.yb4HasImage = false;
                this.owner.activity.yb4Score = 0;
              }
            }
            // Tag b5 targets sr_yb item 5 with the same 3-or-0 rule.
            if (((String) viewEntry.getValue()).equals("b5"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "b5");
              this.owner.activity.params.remove("sr_yb[5][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yb[5][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yb[5][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yb5HasImage = true;
                if (this.owner.activity.yb5Checked)
                  this.owner.activity.yb5Score = 3;
                else
                  this.owner.activity.yb5Score = 0;
              }
              else
              {
                this.owner.activity.yb5HasImage = false;
                this.owner.activity.yb5Score = 0;
              }
            }
            // Tag b6 targets sr_yb item 6.
            if (((String) viewEntry.getValue()).equals("b6"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "b6");
              this.owner.activity.params.remove("sr_yb[6][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yb[6][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yb[6][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yb6HasImage = true;
                if (this.owner.activity.yb6Checked)
                  this.owner.activity.yb6Score = 3;
                else
                  this.owner.activity.yb6Score = 0;
              }
              else
              {
                this.owner.activity.yb6HasImage = false;
                this.owner.activity.yb6Score = 0;
              }
            }
            // Tag b7 targets sr_yb item 7; with both slots empty after the removal, yb7HasImage
            // becomes false and yb7Score becomes 0.
            if (((String) viewEntry.getValue()).equals("b7"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "b7");
              this.owner.activity.params.remove("sr_yb[7][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yb[7][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yb[7][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yb7HasImage = true;
                if (this.owner.activity.yb7Checked)
                  this.owner.activity.yb7Score = 3;
                else
                  this.owner.activity.yb7Score = 0;
              }
              else
              {
                this.owner.activity.yb7HasImage = false;
                this.owner.activity.yb7Score = 0;
              }
            }
            // Tag b8 targets sr_yb item 8.
            if (((String) viewEntry.getValue()).equals("b8"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "b8");
              this.owner.activity.params.remove("sr_yb[8][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yb[8][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yb[8][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yb8HasImage = true;
                if (this.owner.activity.yb8Checked)
                  this.owner.activity.yb8Score = 3;
                else
                  this.owner.activity.yb8Score = 0;
              }
              else
              {
                this.owner.activity.yb8HasImage = false;
                this.owner.activity.yb8Score = 0;
              }
            }
            // Tag b9 targets sr_yb item 9.
            if (((String) viewEntry.getValue()).equals("b9"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "b9");
              this.owner.activity.params.remove("sr_yb[9][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yb[9][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yb[9][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yb9HasImage = true;
                if (this.owner.activity.yb9Checked)
                  this.owner.activity.yb9Score = 3;
                else
                  this.owner.activity.yb9Score = 0;
              }
              else
              {
                this.owner.activity.yb9HasImage = false;
                this.owner.activity.yb9Score = 0;
              }
            }
            // Because equals compares whole strings, b10 never matches the b1 branch above; this
            // branch targets sr_yb item 10.
            if (((String) viewEntry.getValue()).equals("b10"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "b10");
              this.owner.activity.params.remove("sr_yb[10][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yb[10][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yb[10][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yb10HasImage = true;
                if (this.owner.activity.yb10Checked)
                  this.owner.activity.yb10Score = 3;
                else
                  this.owner.activity.yb10Score = 0;
              }
              else
              {
                this.owner.activity.yb10HasImage = false;
                this.owner.activity.yb10Score = 0;
              }
            }
            // Tags c1 to c5 map to the sr_yz family with item numbers 1 to 5.
            if (((String) viewEntry.getValue()).equals("c1"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "c1");
              this.owner.activity.params.remove("sr_yz[1][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yz[1][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yz[1][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                // A c item that is checked and still has a picture scores 12, the largest weight
                // this listener assigns to any item.
                this.owner.activity.yz1HasImage = true;
                if (this.owner.activity.yz1Checked)
                  this.owner.activity.yz1Score = 12;
                else
                  this.owner.activity.yz1Score = 0;
              }
              else
              {
                this.owner.activity.yz1HasImage = false;
                this.owner.activity.yz1Score = 0;
              }
            }
            // Tag c2 targets sr_yz item 2; with yz2Checked set and slot 1 still filled after
            // deleting index 2, yz2Score becomes 12.
            if (((String) viewEntry.getValue()).equals("c2"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "c2");
              this.owner.activity.params.remove("sr_yz[2][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yz[2][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yz[2][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yz2HasImage = true;
                if (this.owner.activity.yz2Checked)
                  this.owner.activity.yz2Score = 12;
                else
                  this.owner.activity.yz2Score = 0;
              }
              else
              {
                this.owner.activity.yz2HasImage = false;
                this.owner.activity.yz2Score = 0;
              }
            }
            // Tag c3 targets sr_yz item 3; losing its last slot takes yz3Score from 12 to 0.
            if (((String) viewEntry.getValue()).equals("c3"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "c3");
              this.owner.activity.params.remove("sr_yz[3][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yz[3][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yz[3][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yz3HasImage = true;
                if (this.owner.activity.yz3Checked)
                  this.owner.activity.yz3Score = 12;
                else
                  this.owner.activity.yz3Score = 0;
              }
              else
              {
                this.owner.activity.yz3HasImage = false;
                this.owner.activity.yz3Score = 0;
              }
            }
            // Tag c4 targets sr_yz item 4.
            if (((String) viewEntry.getValue()).equals("c4"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "c4");
              this.owner.activity.params.remove("sr_yz[4][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yz[4][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yz[4][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yz4HasImage = true;
                if (this.owner.activity.yz4Checked)
                  this.owner.activity.yz4Score = 12;
                else
                  this.owner.activity.yz4Score = 0;
              }
              else
              {
                this.owner.activity.yz4HasImage = false;
                this.owner.activity.yz4Score = 0;
              }
            }
            // Tag c5 is the last sr_yz item, number 5.
            if (((String) viewEntry.getValue()).equals("c5"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "c5");
              this.owner.activity.params.remove("sr_yz[5][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yz[5][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yz[5][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yz5HasImage = true;
                if (this.owner.activity.yz5Checked)
                  this.owner.activity.yz5Score = 12;
                else
                  this.owner.activity.yz5Score = 0;
              }
              else
              {
                this.owner.activity.yz5HasImage = false;
                this.owner.activity.yz5Score = 0;
              }
            }
            // Tags d1 to d8 map to the sr_dw family with item numbers 1 to 8, each worth 1 point,
            // the same weight as the a items.
            if (((String) viewEntry.getValue()).equals("d1"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "d1");
              this.owner.activity.params.remove("sr_dw[1][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_dw[1][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_dw[1][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.dw1HasImage = true;
                if (this.owner.activity.dw1Checked)
                  this.owner.activity.dw1Score = 1;
                else
                  this.owner.activity.dw1Score = 0;
              }
              else
              {
                this.owner.activity.dw1HasImage = false;
                this.owner.activity.dw1Score = 0;
              }
            }
            // Tag d2 targets sr_dw item 2; if slot 1 survives when index 2 is removed, dw2HasImage
            // stays true.
            if (((String) viewEntry.getValue()).equals("d2"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "d2");
              this.owner.activity.params.remove("sr_dw[2][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_dw[2][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_dw[2][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.dw2HasImage = true;
                if (this.owner.activity.dw2Checked)
                  this.owner.activity.dw2Score = 1;
                else
                  this.owner.activity.dw2Score = 0;
              }
              else
              {
                this.owner.activity.dw2HasImage = false;
                this.owner.activity.dw2Score = 0;
              }
            }
            // Tag d3 targets sr_dw item 3.
            if (((String) viewEntry.getValue()).equals("d3"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "d3");
              this.owner.activity.params.remove("sr_dw[3][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_dw[3][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_dw[3][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.dw3HasImage = true;
                if (this.owner.activity.dw3Checked)
                  this.owner.activity.dw3Score = 1;
                else
                  this.owner.activity.dw3Score = 0;
              }
              else
              {
                this.owner.activity.dw3HasImage = false;
                this.owner.activity.dw3Score = 0;
              }
            }
            // Tag d4 targets sr_dw item 4; an empty pair of slots gives dw4Score 0 regardless of
            // dw4Checked.
            if (((String) viewEntry.getValue()).equals("d4"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "d4");
              this.owner.activity.params.remove("sr_dw[4][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_dw[4][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_dw[4][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.dw4HasImage = true;
                if (this.owner.activity.dw4Checked)
                  this.owner.activity.dw4Score = 1;
                else
                  this.owner.activity.dw4Score = 0;
              }
              else
              {
                this.owner.activity.dw4HasImage = false;
                this.owner.activity.dw4Score = 0;
              }
            }
            // Tag d5 targets sr_dw item 5.
            if (((String) viewEntry.getValue()).equals("d5"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "d5");
              this.owner.activity.params.remove("sr_dw[5][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_dw[5][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_dw[5][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.dw5HasImage = true;
                if (this.owner.activity.dw5Checked)
                  this.owner.activity.dw5Score = 1;
                else
                  this.owner.activity.dw5Score = 0;
              }
              else
              {
                this.owner.activity.dw5HasImage = false;
                this.owner.activity.dw5Score = 0;
              }
            }
            // Tag d6 targets sr_dw item 6.
            if (((String) viewEntry.getValue()).equals("d6"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "d6");
              this.owner.activity.params.remove("sr_dw[6][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_dw[6][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_dw[6][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.dw6HasImage = true;
                if (this.owner.activity.dw6Checked)
                  this.owner.activity.dw6Score = 1;
                else
                  this.owner.activity.dw6Score = 0;
              }
              else
              {
                this.owner.activity.dw6HasImage = false;
                this.owner.activity.dw6Score = 0;
              }
            }
            // Tag d7 targets sr_dw item 7.
            if (((String) viewEntry.getValue()).equals("d7"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "d7");
              this.owner.activity.params.remove("sr_dw[7][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_dw[7][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_dw[7][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.dw7HasImage = true;
                if (this.owner.activity.dw7Checked)
                  this.owner.activity.dw7Score = 1;
                else
                  this.owner.activity.dw7Score = 0;
              }
              else
              {
                this.owner.activity.dw7HasImage = false;
                this.owner.activity.dw7Score = 0;
              }
            }
            // Tag d8 is the last sr_dw item, number 8.
            if (((String) viewEntry.getValue()).equals("d8"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "d8");
              this.owner.activity.params.remove("sr_dw[8][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_dw[8][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_dw[8][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.dw8HasImage = true;
                if (this.owner.activity.dw8Checked)
                  this.owner.activity.dw8Score = 1;
                else
                  this.owner.activity.dw8Score = 0;
              }
              else
              {
                this.owner.activity.dw8HasImage = false;
                this.owner.activity.dw8Score = 0;
              }
            }
            // The single e tag uses sr_yzk item 1 and is worth 1 point; its branch is the only one
            // that can end the inner iteration early.
            if (((String) viewEntry.getValue()).equals("e1"))
            {
              this.owner.activity.clearImage(viewEntry, imageEntry, "e1");
              this.owner.activity.params.remove("sr_yzk[1][jpg][" + removed.getIndex() + "]");
              String first = (String) this.owner.activity.params.get("sr_yzk[1][jpg][1]");
              String second = (String) this.owner.activity.params.get("sr_yzk[1][jpg][2]");
              if (first != null && !TextUtils.isEmpty(first) || second != null && !TextUtils.isEmpty(second))
              {
                this.owner.activity.yzk1HasImage = true;
                if (this.owner.activity.yzk1Checked)
                {
                  this.owner.activity.yzk1Score = 1;
                  // continue moves the scan on to the next imageViewGroups entry and skips the
                  // lines below, which handle only the no-slot case.
                  continue;
                }
                this.owner.activity.yzk1Score = 0;
                continue;
              }
              // Unlike the other items, the score here still follows the checked state
              if (this.owner.activity.yzk1Checked)
                this.owner.activity.yzk1Score = 1;
              else
                this.owner.activity.yzk1Score = 0;
              // Cleared after the score is set, and only when neither slot remains.
              this.owner.activity.yzk1HasImage = false;
            }
          }
        }
      }
    }
    // Drops the matched key only after the iteration over uploadedImages has ended.
    this.owner.activity.uploadedImages.remove(removed);
    // Logs params again once the matching slot has been dropped.
    LogUtils.log("all_zhk删除图片后", "all_zhk" + this.owner.activity.params.toString());
    // Both refreshes run after every per-item field above has been updated, with refreshScore
    // first and refreshTotalScore second.
    this.owner.activity.refreshScore();
    this.owner.activity.refreshTotalScore();
    // Prints the removed ImageList, or null when no entry matched.
    Log.e("删除的key", "key = " + removed);
    // containerImages must hold a List for owner.container, because size() is called on the result
    // directly.
    List containerList = (List) this.owner.activity.containerImages.get(this.owner.container);
    // An empty list skips both the bean removal and the view detachment, so processView stays in
    // the container in that case.
    if (containerList.size() != 0)
    {
      containerList.remove(this.owner.imageBean);
      // Puts the same list object back under the same container key.
      this.owner.activity.containerImages.put(this.owner.container, containerList);
      // Detaches only the deleted picture's view; the container's other children stay in place
      // here.
      this.owner.container.removeView(this.owner.processView);
    }
    // Reads containerImages again for the log, so the list for owner.container is looked up once
    // more after the removal.
    Log.e("当前图片数量0 setImageMap", ((List) this.owner.activity.containerImages.get(this.owner.container)).size() + "setImageMap" + this.owner.activity.containerImages.toString());
    // Exactly one remaining bean takes the first branch; zero, or two or more, take the else
    // branch. Example: with three beans before the click and one removed, two remain and
    // removeAllViews runs.
    if (((List) this.owner.activity.containerImages.get(this.owner.container)).size() == 1)
    {
      // Index 0 exists because the size is exactly 1 here; the bean's photo info must be non-null
      // for the path lookup.
      String pathFile = ((ImageBean) ((List) this.owner.activity.containerImages.get(this.owner.container)).get(0)).getPhotoInfo().getPath_file();
      Log.e("当前图片数量1", "" + ((List) this.owner.activity.containerImages.get(this.owner.container)).size());
      pathFile.contains("/storage");
    }
    else
    {
      Log.e("当前图片数量2", "" + ((List) this.owner.activity.containerImages.get(this.owner.container)).size());
      // Clears every child of the container, including any views other than processView that it
      // still holds.
      this.owner.container.removeAllViews();
    }
    // 0 is View.VISIBLE, so the placeholder shows again whichever branch ran.
    this.owner.placeholder.setVisibility(0);
    // containerAddButtons maps the container to its add button, which is then used as the key into
    // addButtonImages; both lookups must return values or the calls below throw
    // NullPointerException.
    ImageView addButton = (ImageView) this.owner.activity.containerAddButtons.get(this.owner.container);
    List buttonList = (List) this.owner.activity.addButtonImages.get(addButton);
    // Unlike the container list above, this removal happens without any size check.
    buttonList.remove(this.owner.imageBean);
    // Stores the same list back under the add button key.
    this.owner.activity.addButtonImages.put(addButton, buttonList);
    // The add button is made visible (0) no matter how many pictures remain.
    addButton.setVisibility(0);
    // Dismissed last, after all maps, fields and views have been updated.
    dialog.dismiss();
  }
}
