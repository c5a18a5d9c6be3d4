package com.fenteno.oficial;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;

    public static int greenpale = 0x7f05005e;

    public static int purple_200 = 0x7f0502f6;

    public static int purple_500 = 0x7f0502f7;

    public static int purple_700 = 0x7f0502f8;

    public static int teal_200 = 0x7f050305;

    public static int teal_700 = 0x7f050306;

    public static int white = 0x7f05030b;

    private color() {}
  }

  public static final class drawable {
    public static int ana_ysleanne = 0x7f070078;

    public static int bilhete_atual = 0x7f07007b;

    public static int brune_souza = 0x7f07007c;

    public static int coelho_animacao = 0x7f070085;

    public static int coelho_bilhete = 0x7f070086;

    public static int coelho_bingo = 0x7f070087;

    public static int coelho_cadeado = 0x7f070088;

    public static int coelho_dinheiro = 0x7f070089;

    public static int coelho_download = 0x7f07008a;

    public static int coelho_escolha_sorte2 = 0x7f07008b;

    public static int coelho_parabens = 0x7f07008c;

    public static int coelho_pix = 0x7f07008d;

    public static int coelho_sorte = 0x7f07008e;

    public static int coelho_tempo = 0x7f07008f;

    public static int coelho_triste = 0x7f070090;

    public static int elizangela_vasconcelos = 0x7f070096;

    public static int escolha_sorte = 0x7f070097;

    public static int evilandia_frota = 0x7f070098;

    public static int ic_check = 0x7f0700a0;

    public static int ic_check_bola = 0x7f0700a1;

    public static int ic_coelho = 0x7f0700a4;

    public static int ic_coelho_alerta = 0x7f0700a5;

    public static int ic_home = 0x7f0700a6;

    public static int ic_launcher_background = 0x7f0700a8;

    public static int ic_launcher_foreground = 0x7f0700a9;

    public static int ic_mania_round = 0x7f0700ad;

    public static int ic_mania_splash = 0x7f0700ae;

    public static int ic_money = 0x7f0700af;

    public static int ic_perfil_padrao = 0x7f0700b4;

    public static int ic_result = 0x7f0700b5;

    public static int ic_tickets = 0x7f0700b7;

    public static int ic_trevo = 0x7f0700b8;

    public static int ic_user_placeholder = 0x7f0700b9;

    public static int ic_usuario_exemplo = 0x7f0700ba;

    public static int ic_whatsapp = 0x7f0700bb;

    public static int ico_perfil_mania = 0x7f0700bc;

    public static int juliana_farias = 0x7f0700bd;

    public static int login_image = 0x7f0700be;

    public static int lucelir_silva = 0x7f0700bf;

    public static int lucky_sorrindo = 0x7f0700c0;

    public static int lucky_vibrando = 0x7f0700c1;

    public static int mascote = 0x7f0700cd;

    public static int mascote_lucky_pelicula = 0x7f0700ce;

    public static int paulo_santos = 0x7f07010c;

    public static int raspadinha = 0x7f07010d;

    public static int valdemir_santos = 0x7f070111;

    private drawable() {}
  }

  public static final class font {
    public static int aapex = 0x7f080000;

    public static int akachen = 0x7f080001;

    public static int bookman = 0x7f080002;

    public static int clarendon = 0x7f080003;

    public static int gothic = 0x7f080004;

    public static int heavy = 0x7f080005;

    public static int poppins = 0x7f080006;

    public static int souvenir = 0x7f080007;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_mania = 0x7f0e0002;

    public static int ic_launcher_round = 0x7f0e0003;

    private mipmap() {}
  }

  public static final class raw {
    public static int ampulheta = 0x7f100000;

    public static int circle_green = 0x7f100001;

    public static int coelho_animado = 0x7f100002;

    public static int ganhou = 0x7f100003;

    public static int jingle_mania = 0x7f100004;

    public static int loading_balls = 0x7f100005;

    public static int qrcode_loading = 0x7f100006;

    public static int som_mania = 0x7f100007;

    public static int som_raspagem = 0x7f100008;

    public static int trevo = 0x7f100009;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 0x7f11001c;

    private string() {}
  }

  public static final class style {
    public static int Theme_FenteNoApp = 0x7f120274;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;

    public static int file_paths = 0x7f140002;

    public static int network_security_config = 0x7f140003;

    private xml() {}
  }
}
