/*
 * Holds a skill id, a point count and a label, with a done flag that starts false.
 */
package game;

public final class SkillInfo {
   public short skillId;
   public short points;
   public String label;
   public boolean done = false;

   public SkillInfo(String label, short skillId, short points) {
      this.skillId = skillId;
      this.points = points;
      this.label = label;
   }
}
