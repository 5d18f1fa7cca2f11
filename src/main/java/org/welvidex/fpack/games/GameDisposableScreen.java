package org.welvidex.fpack.games;

import app.html.HtmlWidget;

import org.welvidex.fpack.widgets.HtmlIconResolver;

public final class GameDisposableScreen extends HtmlWidget
{
  public final GameScreenFactory factory;

  public GameDisposableScreen(GameScreenFactory factory, HtmlIconResolver resolver)
  {
    this.factory = factory;
    super(resolver);
  }

  @Override
  public void dispose()
  {
    // The factory's rulesAssets are unloaded from the screen's manager only after the
    // widget itself has been disposed.
    super.dispose();
    GameScreenFactory factory = this.factory;
    factory.rulesAssets.unloadAssets(factory.context.assets);
  }
}
