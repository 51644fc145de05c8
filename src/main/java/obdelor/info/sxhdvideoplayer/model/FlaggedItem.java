package obdelor.info.sxhdvideoplayer.model;

/**
 * The label is used as the file path, and flagged entries get skipped on next.
 */
public class FlaggedItem {

   public String label=null;
   boolean flagged;


   public FlaggedItem(String name ,boolean flag)

   {
       this.label =name;
       this.flagged = flag;
   }

    public boolean getFlagged(){
      return flagged;
   }
}
