/*
 * Static search configuration read by MyApplication. rotateSearchEngine steps through the engine
 * base URLs in turn. The engine codes are joined with commas into the enabled_engines parameter.
 * The image host prefixes background picture URLs, and the filler phrases are matched as lowercase
 * substrings of a query.
 */
package ca.lorrolio.maxinran.converstory;

/**
 * Every engine entry ends with "/", because MyApplication appends the query string to it directly,
 * with no separator of its own.
 */
public class SearchConfig {

  // Search instances, used in turn
  public static final String[] searchEngines =
      {
          "https://searx.prvcy.eu/",
          "https://searx.olymp.to/",
          "https://searx.nixnet.services/",
          "https://suche.dasnetzundich.de/",
          "https://search.mdosch.de/",
          "https://roteserver.de/searx/",
          "https://searx.tyil.nl/",
          "https://www.searxs.eu/",
          "https://search.stinpriza.org/",
          "https://search.nebulacentre.net/",
          "https://www.finden.tk/",
          "https://suchfeuer.de/",
          "https://searchx.mobi/",
          "https://search.disroot.org/",
          "https://trovu.komun.org/",
          "https://searx.thegreenwebfoundation.org/",
          "https://suche.mexmail.de/",
          "https://search.azkware.net/",
          "https://searx.rasp.fr/",
          "https://searx.rxyz.rocks/"
      };

  // Host of the idle background pictures
  public static String imageHost = "https://images.example/";

  // Engine codes passed as enabled_engines
  public static final String[] searchCodes = {"ddi", "goi"};

  // Queries containing any of these are treated as filler
  public static final String[] fillerPhrases = {"i'", "no", "you'", "we'", "he'", "she'", "it'", "they'", "anything", "a lot", "don't", "something", "someone", "somebody", "doesn't", "call", "cuz", "didn't ", "today", "guy", "nobody", "self", "me", "turn", "can't", "everybody"};
}
