// bundled copy of the game's start-up script
window.hdGameLocal = true;
