package game.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalentRowTest {

  /** A talent.txt row: fields by position, an empty offset list kept in its place, CRLF end. */
  @Test
  public void talentRowKeepsEmptyFieldsInPlace() {
    Stage talent = new Stage("3\t接客\t2\ticon\t1\t500\t4\t2\t2\t8\t6\t10\t12\t0\t0\t0\t0\t1\t\t2\t5\r");
    assertEquals(3, talent.index);
    assertEquals("接客", talent.name);
    assertEquals(true, talent.locked);
    assertEquals(0, talent.offsetXs.length);
    assertArrayEquals(new int[] {2, 5}, talent.extraValues);
    // Two extra values make the divisor 3.
    assertEquals(8 * 3 / 3, talent.scaleGapX(3));
  }

  @Test
  public void gridRowsSplitOnAmpersandAndComma() {
    int[][] grid = ItemData.parseGrid("1,2&3");
    assertArrayEquals(new int[] {1, 2}, grid[0]);
    assertArrayEquals(new int[] {3}, grid[1]);
    assertEquals(0, ItemData.parseGrid("").length);
  }
}
