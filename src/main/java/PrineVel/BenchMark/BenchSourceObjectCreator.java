/*
 * Supplies benchmark business objects by type name. Objects read from an input file are kept as
 * templates and handed out as deep copies; any other name yields a fresh, empty object from the
 * spec directory.
 */
package PrineVel.BenchMark;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.BenchInputFileException;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.InvalidBenchBOException;
import PrineVel.StringMessage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

/**
 * Makes the business objects of a benchmark's workload: new objects of the named types, or the
 * objects serialized in an input file (one a line).
 */
public class BenchSourceObjectCreator {

   /**
    * Type name to the object read from the file; a later line of the same type replaces an earlier
    * one.
    */
   private final Hashtable fromFile = new Hashtable();

   /**
    * Makes one object of each named type, so an unknown name fails here with
    * InvalidBenchBOException rather than during the run.
    */
   public BenchSourceObjectCreator(CxVector names, CxVector sizes, boolean fill, Object a, Object b, Object c) throws InvalidBenchBOException {
      for (int i = 0; i < names.size(); i++) {
         getBusinessObject((String) names.elementAt(i));
      }
   }

   public BenchSourceObjectCreator(String fileName) throws BenchInputFileException {
      try {
         for (String line : Files.readAllLines(Paths.get(fileName))) {
            if (line.trim().length() > 0) {
               BusinessObject bo = new BusinessObject(new StringMessage(line, true));
               fromFile.put(bo.getName(), bo);
            }
         }
      } catch (IOException | RuntimeException | PrineVel.Exceptions.InterchangeExceptions e) {
         throw new BenchInputFileException(CxContext.msgs.generateMsg(fileName + ": " + e, 6));
      }
   }

   public BusinessObject getBusinessObject(String name) throws InvalidBenchBOException {
      BusinessObject bo = (BusinessObject) fromFile.get(name);
      if (bo != null) {
         // A clone, so callers can change the object without altering the template.
         return (BusinessObject) bo.clone();
      }
      try {
         return new BusinessObject(name);
      } catch (BusObjSpecNameNotFoundException e) {
         throw new InvalidBenchBOException(e.getExceptionObject());
      }
   }
}
