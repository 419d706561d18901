/*
 * Checks money text in the two modes chosen by saveData.values[17]: 0 shows yen with grouped
 * digits, and 1 shows dollars. It also checks that the tags in a text are replaced by formatted
 * amounts, both as literals and as fields taken from a second text.
 */
package app.shop;

import static org.junit.Assert.assertEquals;

import app.data.GameState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoneyTextTest {

  /**
   * Yen amounts group their digits; the dollar display divides by 100; a yen tag is filled in;
   * every 億 tag of a text is counted in 万 for dollars.
   */
  @Test
  public void moneyShowsInYenOrDollarsAndTagsAreFilled() {
    GameState game = GameState.getInstance();
    // The mode value is global game state, so each group of checks sets it first.
    game.saveData.values[17] = 0;
    assertEquals("1,234,567円", BaseScene.formatMoney("円", 1234567L));
    assertEquals("売上 5,000円 です", BaseScene.splitYenTags("売上 <YEN>5000</YEN> です", null)[0]);
    // The tag's <0> takes the first tab-separated field of "2500\tx". The formatted amount with
    // the remaining "\tx" is read from element 1 of the result.
    assertEquals("2,500円\tx", BaseScene.splitYenTags("<YEN><0></YEN>", "2500\tx")[1]);
    game.saveData.values[17] = 1;
    // 123456 yen divided by 100 is 1234.56, and the fraction is dropped, giving $1,234. With 万円,
    // -123 stands for -1,230,000 yen, which is -12,300 dollars, shown as -$12.3k.
    assertEquals("$1,234", BaseScene.formatMoney("円", 123456L));
    assertEquals("-$12.3k", BaseScene.formatMoney("万円", -123L));
    // 2 億 counted as 20,000 万 is 200,000,000 yen, which is 2,000,000 dollars, shown as $2,000.0k.
    // The second tag gives $3,000.0k the same way.
    assertEquals("$2,000.0k $3,000.0k", BaseScene.splitYenTags("<COKUYEN>2</COKUYEN> <COKUYEN>3</COKUYEN>", null)[0]);
  }
}
