package PrineVel.metadata.client;

/** The codes of the types of the repository's components (ConstantMaps.cwTypeDispenser names them). */
public interface ReposAPIConstants {

   int BUSINESS_OBJECT = 0;
   int CONNECTOR = 1;
   int MAP = 2;
   int RELATIONSHIP = 5;
   int COLLABORATION = 6;
   int DB_CONNECTION = 7;
   int COLLABORATION_TEMPLATE = 8;
   int BENCHMARK = 9;
   int SCHEDULE = 10;
}
