package obdelor.info.sxhdvideoplayer.model;

/**
 * Holds a file path; flagged entries get skipped on next.
 */
public class FlaggedItem {

   public String path=null;
   boolean flagged;


   public FlaggedItem(String path ,boolean flag)

   {
       this.path =path;
       this.flagged = flag;
   }

    public boolean getFlagged(){
      return flagged;
   }
}
