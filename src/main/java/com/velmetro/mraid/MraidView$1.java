package com.velmetro.mraid;

import android.view.View;

final class MraidView$1 implements View.OnClickListener {
  final MraidView owner;

  MraidView$1(MraidView view)
  {
    owner = view;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.owner.handleClick();
  }
}
