/*
 * Flips from one card view to another by inflating four animator resources and playing one matched
 * pair of them together on the two views. The before flag picks the pair: left-in on fromCard with
 * right-out on toCard, or left-out on fromCard with right-in on toCard.
 */
package animation

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import com.zalneren.keywordmarketingautoresponder.R

class CardFlipAnimator () {
  private val tag: String = CardFlipAnimator::class.java.simpleName
  private var flipLeftIn: AnimatorSet? = null
  private var flipRightOut: AnimatorSet? = null
  private var flipLeftOut: AnimatorSet? = null
  private var flipRightIn: AnimatorSet? = null

  /**
   * All four animators are inflated again on each call, so the fields only hold the sets from the
   * latest flip, and the two sets that branch does not use are never started.
   */
  fun flip(context: Context, fromCard: View, toCard: View, before: Boolean) {
    flipLeftIn =
      AnimatorInflater.loadAnimator(context, R.animator.card_flip_left_in) as AnimatorSet
    flipRightOut =
      AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_out) as AnimatorSet
    flipLeftOut =
      AnimatorInflater.loadAnimator(context, R.animator.card_flip_left_out) as AnimatorSet
    flipRightIn =
      AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_in) as AnimatorSet

    if (before) {
      val leftCardSet = AnimatorSet()
      flipLeftIn?.setTarget(fromCard)
      flipRightOut?.setTarget(toCard)
      leftCardSet.playTogether(flipLeftIn, flipRightOut)
      leftCardSet.start()
    } else {
      val rightCardSet = AnimatorSet()
      flipLeftOut?.setTarget(fromCard)
      flipRightIn?.setTarget(toCard)
      rightCardSet.playTogether(flipRightIn, flipLeftOut)
      rightCardSet.start()
    }
  }
}
